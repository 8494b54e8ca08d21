package com.velberio.core;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder: it answers what a test sets, or, with nothing set, has no service. */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

	static List<Address> answer;

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		if (answer == null) {
			throw new IOException("no geocoder service");
		}
		return answer;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return getFromLocationName(null, maxResults);
	}
}
