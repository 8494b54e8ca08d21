/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: only
 * the members the app calls, keeping real map state. It draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Screen pixels to points and back, with a plain linear projection: at zoom z one degree spans
 * 256 * 2^z / 360 pixels, and the map centre sits at the middle of the view.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360.0;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double ppd = pixelsPerDegree();
		double lat = center.getLatitudeE6() / 1E6 - (y - mapView.getHeight() / 2.0) / ppd;
		double lon = center.getLongitudeE6() / 1E6 + (x - mapView.getWidth() / 2.0) / ppd;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getMapCenter();
		double ppd = pixelsPerDegree();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * ppd);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * ppd);
		return out;
	}

	/**
	 * The degrees, in microdegrees, that a number of pixels spans.
	 */
	int spanE6(int pixels) {
		return (int) Math.round(pixels / pixelsPerDegree() * 1E6);
	}
}
