/*
 * Lets the user pick a place on a map, turns it into an Address and returns it to the calling
 * activity. onCreate first asks the subclass for the resource ids, then builds the layout, the map
 * and the buttons, and shows any address passed in the starting intent. A long press on the map
 * starts a background MyGeocoding lookup, and its result replaces the held address, updates the
 * label and moves the marker. OK returns the held address as the "address" extra, and Cancel just
 * finishes.
 */
package com.velberio.core;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public abstract class ActivityPickBase extends ActivityMapBase implements MyGeocodingListener {
	/**
	 * Layout and view resource ids; they stay zero unless initSubclass sets them, and onCreate
	 * reads them right after it.
	 */
	protected int resIdLayout;
	protected int resIdMapZoom;
	protected int resIdMapView;
	protected int resIdOKButton;
	protected int resIdLocationTextView;
	protected int resIdCancelButton;
	protected int resIdGeoEncoding;

	private TextView mMessage;
	protected abstract void initSubclass();
	private Address address;
	private MyGeocoding encoder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView and the findViewById calls below, because those use the
		// ids the subclass sets here.
		initSubclass();

		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resIdLayout);
		initMapView(resIdMapView, resIdMapZoom);
		mMessage = (TextView) findViewById(resIdLocationTextView);

		View mCancelButton = findViewById(resIdCancelButton);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityPickBase.this.finish();
			}
		});

		View mOkButton = findViewById(resIdOKButton);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doOK();
			}
		});

		// Zoom level 10 is applied only on the first run recorded under the "pick" key; later runs
		// keep what initMapView set.
		if (isFirstTimeAppRun("pick")) {
			mMapView.getController().setZoom(10);
		}

		// OverlayTouch reports long presses back through onLongPressOnMap.
		OverlayTouch overlayTouch = new OverlayTouch(this);
		mMapView.getOverlays().add(overlayTouch);
		mMapView.invalidate();
		
		Intent intent = getIntent();
		if (intent != null) {
			address = intent.getParcelableExtra("address");
			// An address handed in by the caller is shown and centred at once, so OK can return it
			// unchanged.
			if (address != null) {
				setMessage();
				moveTo(address.getLatitude(), address.getLongitude());
			}
		}
	}

	private void showMarker() {
		GeoPoint point = GeoUtil.toPoint(address.getLatitude(), address.getLongitude());
		OverlayItem item = new OverlayItem(point, null, null);
		getOverlayMarker().setItemAndRedraw(item);
	}
	
	private void doOK() {
		// With no picked or passed-in address, OK shows a hint and keeps the activity open.
		if (address == null) {
			showMessage("Long press on map to pick a location");
		} else {
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onLongPressOnMap(GeoPoint point) {
		if (point != null) {
			String t = Util.getResourceString(this, resIdGeoEncoding);
			mMessage.setText(t);
			// MapView points store degrees times one million, so 48123456 becomes 48.123456.
			encode(point.getLatitudeE6() / 1000000d, point.getLongitudeE6() / 1000000d);
		}
	}

	private void encode(double latitude, double longitude) {
		// Each press makes a new MyGeocoding; the field keeps only the latest one so onDestroy can
		// interrupt it.
		encoder = new MyGeocoding(this, this);
		encoder.setLatitude(latitude);
		encoder.setLongitude(longitude);
		encoder.start();
	}

	@Override
	public void onGeocodingReady(Address address) {
		// A null result keeps the previous address and marker, though the label still shows the
		// geocoding text set on the press.
		if (address != null) {
			this.address = address;
			setMessage();
		}
	}

	private void setMessage() {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(Util.addressToString(address));
		if (address != null) {
			showMarker();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts a lookup that may still be running; a RuntimeException from interrupt is
		// ignored.
		if (encoder != null) {
			try {
				encoder.interrupt();
			} catch (RuntimeException e) {
			}
			encoder = null;
		}
	}
}
