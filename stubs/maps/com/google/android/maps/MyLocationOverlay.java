/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
 * the members the app calls, keeping real map state. It draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;

/**
 * The device's own position layer. It takes no fixes here: it only remembers whether it is
 * enabled and what to run on the first fix.
 */
public class MyLocationOverlay extends Overlay {
	private boolean enabled;
	private Runnable firstFix;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean runOnFirstFix(Runnable runnable) {
		firstFix = runnable;
		return false;
	}

	public boolean enableMyLocation() {
		enabled = true;
		return enabled;
	}

	public void disableMyLocation() {
		enabled = false;
	}
}
