/*
 * An abstract activity that finds the device's location and turns it into an address. onCreate has
 * the subclass's init fill the resource ids, builds the screen, wires optional cancel, OK and
 * view-on-map buttons, and starts a MyLocation request. Each location reported starts a
 * MyGeocoding thread, held in httpThread so the base lifecycle handling applies. The address it
 * returns is shown and kept, and is sent back as the "address" extra from OK, automatically when
 * there is neither an OK nor a cancel button, or from the pick activity's result.
 */
package com.velberio.core;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public abstract class ActivityMyLocationBase extends ActivityBase implements MyLocationListener, MyGeocodingListener {
	private MyLocation myLoc;
	private TextView mMessage;
	protected int resIdLayout;
	protected int resIdAppIcon;
	protected int resIdLocationTextView;
	protected int resIdCancelButton;
	protected int resIdOKButton;
	protected int resIdViewOnMapButton;
	private View mViewOnMapButton;
	private Address address;
	protected int resIdGeoEncoding;
	protected Class activityPick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must set the resource ids and activityPick, since everything below reads them.
		init();
		requestWindowFeature(Window.FEATURE_LEFT_ICON); // must sit before setContentView()
		setContentView(resIdLayout);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, resIdAppIcon);

		mMessage = (TextView) findViewById(resIdLocationTextView);

		// An id of zero or less means that button is not in the layout.
		if (resIdCancelButton > 0) {
			View mCancelButton = findViewById(resIdCancelButton);
			mCancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myLoc.stop();
						finish();
					}
				});
		}

		if (resIdOKButton > 0) {
			View mOkButton = findViewById(resIdOKButton);
			mOkButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doOK();
					}
				});
		}

		if (resIdViewOnMapButton > 0) {
			mViewOnMapButton = findViewById(resIdViewOnMapButton);
			mViewOnMapButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startPickActivity();
					}
				});
			// The map button stays hidden until an address arrives in onGeocodingReady.
			mViewOnMapButton.setVisibility(View.GONE);
		}

		myLoc = new MyLocation(this, this);
		myLoc.request();
	}

	private void doOK() {
		myLoc.stop();

		Intent intent = new Intent();
		if (address != null) {
			intent.putExtra("address", address);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startPickActivity() {
		if (activityPick != null) {
			Intent intent = new Intent(this, activityPick);
			intent.putExtra("address", address);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A successful pick becomes this activity's own result, and the activity finishes; a
		// cancelled pick leaves it open.
		if (intent != null
				&& resultCode == RESULT_OK) {
			Address address = intent.getParcelableExtra("address");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("address", address);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	protected abstract void init();

	public void onMyLocationChanged(Location loc) {
		if (loc != null) {
			String t = Util.getResourceString(this, resIdGeoEncoding);
			mMessage.setText(t);

			MyGeocoding encoder = new MyGeocoding(this, this);
			encoder.setLatitude(loc.getLatitude());
			encoder.setLongitude(loc.getLongitude());
			httpThread = encoder;
			httpThread.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		myLoc.stop();
	}

	public void onGeocodingReady(Address address) {
		if (address != null) {
			this.address = address;
			mMessage.setText(Util.addressToString(this.address));
			if (mViewOnMapButton != null) {
				mViewOnMapButton.setVisibility(View.VISIBLE);
			}
			// With neither an OK nor a cancel button, the first address found finishes the
			// activity through doOK.
			if (resIdOKButton <= 0 && resIdCancelButton <= 0) {
				doOK();
			}
		}
	}
}
