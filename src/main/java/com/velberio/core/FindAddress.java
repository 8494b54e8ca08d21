/*
 * Geocodes addresses on a background thread and hands the results to a FindAddressListener on the
 * UI thread. doInBackground calls run(), which first resolves the single entered address and then
 * fills in coordinates for each Address in the list given through setAddressList. setAddressList
 * therefore has to be called before execute() for the list to be processed. Each lookup goes
 * through findOne, which asks the platform Geocoder and falls back to a direct HTTP geocoding
 * query when the Geocoder throws. onPostExecute passes the list, the found address and the task
 * itself to the listener.
 */
package com.velberio.core;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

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

public class FindAddress extends AsyncTask<Void, Void, Void> {
	private String error;
	private Geocoder geoCoder;
	private List<Address> addressList;
	private Address foundAddress;
	private String addressStr; // user entered address; if not null, search foundAddress
	private FindAddressListener listener;

	public FindAddress(Activity activity, FindAddressListener listener,
			String enteredAddress) {
		this.listener = listener;
		// The Geocoder uses the activity's base context and the device's default locale.
		this.geoCoder = new Geocoder(activity.getBaseContext(),
				Locale.getDefault());
		addressStr = enteredAddress;
	}

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread. foundAddress is null when no address was entered or no lookup
		// succeeded, and addressList is whatever was set, with coordinates filled in where found.
		listener.onFindAddressReady(addressList, foundAddress, this);
	}

	public void run() {
		if (!Util.isNull(addressStr)) {
			foundAddress = findOne(geoCoder, addressStr);
		}
		// The list is updated in place, so the listener receives the same Address objects with
		// coordinates written into them.
		if (addressList != null) {
			findLatAndLon(geoCoder, addressList);
		}
	}

	public static void findLatAndLon(Geocoder geoCoder, List<Address> list) {
		int cnt = 0;
		// Each entry is turned back into a query string and geocoded. Coordinates are copied only
		// when the lookup yields both latitude and longitude; otherwise the entry keeps whatever
		// coordinates it already had, and cnt only numbers the debug lines.
		for (Address o : list) {
			String s = Util.addressToString(o);

			Address ad = findOne(geoCoder, s);
			if (ad != null && ad.hasLatitude() && ad.hasLongitude()) {
				o.setLatitude(ad.getLatitude());
				o.setLongitude(ad.getLongitude());
			}
			if (o.hasLatitude() && o.hasLongitude()) {
				Log.d(cnt + " " + s + " " + o.getLatitude() + " "
						+ o.getLongitude());
			}
			cnt++;
		}
	}

	public static Address findOne(Geocoder geoCoder, String q) {
		Address result;
		// At most two rounds. An empty Geocoder answer simply loops again, while an IOException
		// triggers the web fallback in that round, so a failing Geocoder can cause up to two HTTP
		// requests before null is returned.
		for (int i = 0; i < 2; i++) {
			try {
				List<Address> addresses = geoCoder.getFromLocationName(q, 1);
				if (addresses != null && addresses.size() > 0) {
					return addresses.get(0);
				}
			} catch (IOException e) {
				result = findAddress(q);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public String getError() {
		return error;
	}

	public String getAddressStr() {
		return addressStr;
	}

	public List<Address> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<Address> addressList) {
		this.addressList = addressList;
	}

	/**
	 * Queries the web service with the address appended as a query parameter by Util.add, then
	 * reads results[0].geometry.location. The returned Address carries only latitude and
	 * longitude, in the default locale; any missing level or any exception yields null.
	 */
	public static Address findAddress(String addr) {
		String url = "http://maps.google.com/maps/api/geocode/json?sensor=false";
		url += Util.add("address", addr, "&");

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
			// Lines are joined without separators, which does not affect the JSON parse.
			while ((string = reader.readLine()) != null) {
				content.append(string);
			}

			uc.disconnect();

			String t = content.toString();
			if (Util.isNull(t)) {
				Log.d("not found:  " + addr);
				return null;
			}
			JSONObject root = new JSONObject(t);
			JSONArray results = JSONUtil.getArray(root, "results");
			if (results == null || results.length() < 1) {
				return null;
			}
			JSONObject result = results.getJSONObject(0);
			if (result == null) {
				return null;
			}
			JSONObject geometry = JSONUtil.getObject(result, "geometry");
			if (geometry == null) {
				return null;
			}
			JSONObject location = JSONUtil.getObject(geometry, "location");
			if (location == null) {
				return null;
			}
			// Checking both keys first rejects a half-filled location instead of letting getDouble
			// substitute 0 for the missing value.
			if (location.isNull("lat") || location.isNull("lng")) {
				return null;
			}
			double lat = JSONUtil.getDouble(location, "lat");
			double lng = JSONUtil.getDouble(location, "lng");
			Address ad = new Address(Locale.getDefault());
			ad.setLongitude(lng);
			ad.setLatitude(lat);

			return ad;

		} catch (Exception e) {
			Log.d(e.getMessage());
		}

		return null;
	}

}
