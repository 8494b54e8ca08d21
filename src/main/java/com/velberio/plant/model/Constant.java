package com.velberio.plant.model;

/**
 * Search-type codes for a plant list query.
 */
public interface Constant {
	int TYPE_SEARCH = 1; 
	int TYPE_FAMILY = 2;
	int TYPE_GENUS = 3;
	int TYPE_SPECIES = 4;
	int TYPE_SEARCH_GROUP = 5; //search by plant group
	int TYPE_COMMON = 6; //search by  plant common name
	
	/**
	 * Note list codes reuse values 1 to 3, so keep them apart from the TYPE_* codes.
	 */
	int NOTE_LIST_MY = 2; //search by my notes
	int NOTE_LIST_SPECIES = 1; //search by species notes
	int NOTE_LIST_RECENT = 3; //Recent
	
	int PHOTO_WIDTH = 240;
	int PHOTO_HEIGHT = 160;
	
	String PHOTO_DATA = "data_image";
	
	String FILE_NAME_PREFIX = "photo_";
}
