/*
 * Static helpers for geocoding, coordinate conversion and device identification. The forward and
 * reverse findAddress variants call the platform Geocoder and retry by recursion, sleeping between
 * attempts, with tried counting from 1 up to the caller's numOfTryTime. Forward lookups can also
 * fall back to an HTTP query parsed by findAddress(String). toE6 and toPoint convert degrees to
 * the integer microdegrees used by GeoPoint. The android id is read once and cached in a static
 * field shared by all callers, and nextId hands out a process-wide sequence.
 */
package com.velberio.core;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoUtil {
	private static String androidId;
	private static int sequenceId = 0;

	/**
	 * Synchronized so concurrent callers never receive the same value. The first call returns 1,
	 * and the counter lives only in memory, so numbering restarts with the process.
	 */
	public synchronized static int nextId() {
		sequenceId++;
		return sequenceId;
	}

	public static Address findAddress(Activity activity, String q,
			int numOfTryTime, boolean isFailedTryGoogle) {
		return findAddress(activity, q, numOfTryTime, 1, isFailedTryGoogle);
	}

	private static Address findAddress(Activity activity, String q,
			int numOfTryTime, int tried, boolean isFailedTryGoogle) {
		Address ad = null;
		// Locale.US is fixed here, unlike the reverse lookup, which uses the default locale.
		Geocoder gc = new Geocoder(activity, Locale.US);
		try {
			List<Address> foundAdresses = gc.getFromLocationName(q, 1);
			if (foundAdresses != null && foundAdresses.size() > 0) {
				ad = foundAdresses.get(0);
				Log.d(numOfTryTime + " " + tried + " " + q + ": "
						+ toE6(ad.getLatitude()) + " " + toE6(ad.getLongitude()));
				return ad;
			}
		} catch (IOException e) {
			Log.d("find: " + q + " " + e.getMessage());
			// With the fallback enabled, an IOException runs the web query right away for this
			// attempt, and a non-null answer skips all further retries.
			if (isFailedTryGoogle) {
				ad = findAddress(q);
			}
		}
		// Example with numOfTryTime 3 and a Geocoder that always throws: attempts 1, 2 and 3 each
		// call the web fallback, and attempt 3, finding tried equal to numOfTryTime, calls it once
		// more, for up to four HTTP requests. If the Geocoder only returns empty lists, the web is
		// tried once, after the last attempt. A numOfTryTime of 0 or 1 gives a single Geocoder
		// attempt.
		if (ad == null) {
			if (tried < numOfTryTime) {
				try {
					// An interrupt cuts the pause short and the retry proceeds anyway.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				ad = findAddress(activity, q, numOfTryTime, tried + 1,
						isFailedTryGoogle);
			} else {
				ad = isFailedTryGoogle ? findAddress(q) : ad;
			}
		}
		return ad;
	}

	public static Address findAddress(Activity activity, double lat,
			double lon, int numOfTryTime) {
		return findAddress(activity, lat, lon, numOfTryTime, 1);
	}

	private static Address findAddress(Activity activity, double lat,
			double lon, int numOfTryTime, int tried) {
		Address ad = null;
		// Reverse lookup has no web fallback, so after numOfTryTime failed attempts, 100 ms apart,
		// it returns null.
		Geocoder gc = new Geocoder(activity);
		try {
			List<Address> foundAdresses = gc.getFromLocation(lat, lon, 1);
			if (foundAdresses != null && foundAdresses.size() > 0) {
				ad = foundAdresses.get(0);
				Log.d(numOfTryTime + " " + tried + " " + lat + ": " + lon + " "
						+ foundAdresses.toString());
				return ad;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ad == null) {
			if (tried < numOfTryTime) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				ad = findAddress(activity, lat, lon, numOfTryTime, tried + 1);
			}
		}
		return ad;
	}

	public static int toE6(double x) {
		// Scales and truncates toward zero: 1.5 becomes 1500000, and -0.0000015 becomes -1 rather
		// than -2.
		return (int) (x * 1E6);
	}

	public static String getAndroidId(Activity activity) {
		// Cached after the first read. A missing setting is stored as an empty string, so later
		// calls return it without querying Settings again.
		if (androidId == null) {
			androidId = Settings.System.getString(
					activity.getContentResolver(), "android_id");
			if (androidId == null) {
				androidId = "";
			}
		}
		return androidId;
	}

	public static String getDeviceInfo(Activity activity, int action) {
		String t = "";
		// The result is a query-string fragment built by Util.add: the action code always, the
		// device id only when Util.isNull does not reject it.
		t += Util.add("dAct", String.valueOf(action));
		String dAId = getAndroidId(activity);
		if (!Util.isNull(dAId)) {
			t += Util.add("dAId", dAId);
		}
		return t;
	}

	/**
	 * Maps the first Placemark of the JSON response to an Address in Locale.US. Only the
	 * coordinates are required. The administrative area, locality, thoroughfare and postal code
	 * are filled when their nested objects exist, and any parse or network exception is logged and
	 * yields null.
	 */
	public static Address findAddress(String addr) {
		String key = "YOUR_MAPS_API_KEY";
		String url = "http://maps.google.com/maps/geo?output=json&oe=utf8&sensor=false";
		url += Util.add("key", key, "&");
		url += Util.add("q", addr, "&");

		try {
			URL u = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) u.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(false);
			InputStream is = uc.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			StringBuffer content = new StringBuffer();
			String string = null;
			while ((string = reader.readLine()) != null) {
				content.append(string);
			}

			uc.disconnect();

			String t = content.toString();
			if (Util.isNull(t)) {
				Log.d("not found:  " + addr);
				return null;
			}
			JSONObject json = new JSONObject(t);
			if (json == null || json.isNull("Placemark")) {
				return null;
			}
			JSONArray placemark = json.getJSONArray("Placemark");
			if (placemark == null || placemark.length() < 1) {
				return null;
			}
			// Only the first placemark is used, matching the single-result lookups elsewhere.
			JSONObject o = placemark.getJSONObject(0);
			if (o.isNull("Point")) {
				return null;
			}
			JSONObject AddressDetails = null;
			if (!o.isNull("AddressDetails")) {
				AddressDetails = o.getJSONObject("AddressDetails");
			}
			JSONObject Point = o.getJSONObject("Point");
			if (Point == null || Point.isNull("coordinates")) {
				return null;
			}
			JSONArray coordinates = Point.getJSONArray("coordinates");
			// coordinates holds longitude, then latitude, then a third value; fewer than three
			// entries is treated as no result.
			if (coordinates == null || coordinates.length() < 3) {
				return null;
			}
			Address ad = null;
			Object lon = coordinates.get(0);
			Object lat = coordinates.get(1);
			// Both values have to come out of the parser as Double. A number returned as another
			// numeric type leaves ad null, so the method returns null.
			if (lon != null && lat != null && lon instanceof Double
					&& lat instanceof Double) {
				ad = new Address(Locale.US);
				ad.setLongitude((Double) lon);
				ad.setLatitude((Double) lat);
			}
			if (ad == null) {
				return null;
			}

			JSONObject Country = null;
			if (AddressDetails != null && !AddressDetails.isNull("Country")) {
				Country = AddressDetails.getJSONObject("Country");
			}
			JSONObject AdministrativeArea = null;
			if (Country != null && !Country.isNull("AdministrativeArea")) {
				AdministrativeArea = Country
						.getJSONObject("AdministrativeArea");
			}
			if (AdministrativeArea != null
					&& !AdministrativeArea.isNull("AdministrativeAreaName")) {
				ad.setAdminArea(AdministrativeArea
						.getString("AdministrativeAreaName"));
			}
			JSONObject SubAdministrativeArea = null;
			if (AdministrativeArea != null
					&& !AdministrativeArea.isNull("SubAdministrativeArea")) {
				SubAdministrativeArea = AdministrativeArea
						.getJSONObject("SubAdministrativeArea");
			}
			JSONObject Locality = null;
			if (SubAdministrativeArea != null
					&& !SubAdministrativeArea.isNull("Locality")) {
				Locality = SubAdministrativeArea.getJSONObject("Locality");
			}
			// Locality may sit under SubAdministrativeArea or directly under AdministrativeArea,
			// and the nested one wins when both exist.
			if (Locality == null
					&& AdministrativeArea != null
					&& !AdministrativeArea.isNull("Locality")) {
				Locality = AdministrativeArea.getJSONObject("Locality");
			}
			if (Locality != null && !Locality.isNull("LocalityName")) {
				ad.setLocality(Locality.getString("LocalityName"));
			}
			JSONObject Thoroughfare = null;
			// Thoroughfare and postal code are read only from the chosen Locality, so without a
			// locality they stay unset.
			if (Locality != null && !Locality.isNull("Thoroughfare")) {
				Thoroughfare = Locality.getJSONObject("Thoroughfare");
			}
			if (Thoroughfare != null && !Thoroughfare.isNull("ThoroughfareName")) {
				ad.setThoroughfare(Thoroughfare.getString("ThoroughfareName"));
			}
			JSONObject PostalCode = null;
			if (Locality != null && !Locality.isNull("PostalCode")) {
				PostalCode = Locality.getJSONObject("PostalCode");
			}
			if (PostalCode != null && !PostalCode.isNull("PostalCodeNumber")) {
				ad.setPostalCode(PostalCode.getString("PostalCodeNumber"));
			}
			return ad;

		} catch (Exception e) {
			Log.d(e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	public static GeoPoint toPoint(double lat, double lon) {
		// Example: toPoint(37.5, -122.25) yields GeoPoint(37500000, -122250000).
		return new GeoPoint(GeoUtil.toE6(lat), GeoUtil.toE6(lon));
	}
}
