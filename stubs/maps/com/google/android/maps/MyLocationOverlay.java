/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
 * the members the app calls, keeping real map state. It draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;

/**
 * The device's own position layer. There is no device here, so it takes no fixes and its
 * members change nothing.
 */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean runOnFirstFix(Runnable runnable) {
		return false;
	}

	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}
}
