/*
 * Holds one saved location read from a server JSON object: its record id, the plant's id under the
 * key itemId, the coordinates and the address text. isDataOk accepts it only when both ids are
 * positive. The record id is used only by that check and has no getter.
 */
package com.velberio.plant.model;

import org.json.JSONObject;

import static com.velberio.core.EParceble.getDouble;
import static com.velberio.core.EParceble.getInt;
import static com.velberio.core.EParceble.getString;

/**
 * A place where the user saved a plant: the plant's id, the point and its address.
 */
public class PlantLocation {

	private int id;
	private int speciesId;
	private double latitude;
	private double longitude;
	private String formatedAddress;

	public void parse(JSONObject json) throws Exception {
		id = getInt(json, "id");
		speciesId = getInt(json, "itemId");
		latitude = getDouble(json, "latitude");
		longitude = getDouble(json, "longitude");
		formatedAddress = getString(json, "formatedAddress");
	}

	public boolean isDataOk() {
		return id > 0 && speciesId > 0;
	}

	public int getSpeciesId() {
		return speciesId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getFormatedAddress() {
		return formatedAddress;
	}
}
