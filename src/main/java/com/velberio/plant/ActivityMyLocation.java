/*
 * Plant-app screen for picking the device's current location; the location and geocoding behaviour
 * comes from ActivityMyLocationBase. init supplies the layout, icon, text view, button and
 * geocoding-string resource ids that the base class reads.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velberio.core.ActivityMyLocationBase;
import com.velberio.core.MyGeocodingListener;
import com.velberio.core.MyLocationListener;

public class ActivityMyLocation extends ActivityMyLocationBase implements MyLocationListener, MyGeocodingListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only assigns resource ids and adds no behaviour of its own.
	 */
	protected void init() {

		resIdLayout = R.layout.core_my_location;
		resIdAppIcon = R.drawable.app_icon;
		resIdLocationTextView = R.id.my_loc_message_textview;
		resIdCancelButton = R.id.my_loc_cancel_button;
		resIdOKButton = R.id.my_loc_ok_button;
		resIdGeoEncoding = R.string.my_loc_geoencoding;

	}

	/**
	 * Launched for result, so the caller's onActivityResult receives actionCode.
	 */
	public static void startActivity(Activity activity, int actionCode) {
		Intent intent = new Intent(activity, ActivityMyLocation.class);
		activity.startActivityForResult(intent, actionCode);
	}

}
