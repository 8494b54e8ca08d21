/*
 * Map overlay marker that carries a PlantLocation alongside its point, title and snippet; the
 * location stays null until setLocation is called.
 */
package com.velberio.plant.model;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MyOverlayItem extends OverlayItem {

	private PlantLocation location;
	
	
	
	public MyOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public PlantLocation getLocation() {
		return location;
	}

	public void setLocation(PlantLocation location) {
		this.location = location;
	}
	
}
