/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
 * the members the app calls, keeping real map state. It draws no tiles.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		return mapView.setZoom(mapView.getZoomLevel() + 1) > 0;
	}

	public boolean zoomOut() {
		return mapView.setZoom(mapView.getZoomLevel() - 1) > 0;
	}
}
