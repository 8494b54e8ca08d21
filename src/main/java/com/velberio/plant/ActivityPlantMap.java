/*
 * Shows plant locations from the server as markers on a map. onCreate sets up the map view and
 * calls loadLocations, which sends a parameterless request to the locations endpoint on a
 * background thread. onSubmitReady parses the reply with ActivityPlant.parseLocations, turns each
 * location with coordinates into a MyOverlayItem and redraws the marker overlay. Tapping a marker
 * opens ActivityItemDetail for that location's species. onStart and onStop switch the my-location
 * overlay's updates on and off when that overlay exists.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.velberio.core.ActivityMapBase;
import com.velberio.core.GeoUtil;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.MyOverlayItem;
import com.velberio.plant.model.PlantLocation;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.LinkedList;
import java.util.List;

public class ActivityPlantMap extends ActivityMapBase implements
		SubmitterHandler {

	private static final int ZOOM = 12;
	private static final int ACTION_VIEW_LIST = 2;

	private List<PlantLocation> locationList;

	/**
	 * Null unless initMyLocation has run, which is why onStart and onStop check it.
	 */
	private MyLocationOverlay mMyLocOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.core_map);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		/*
		 * inits
		 */
		initMapView(R.id.core_mapView, R.id.core_map_zoom);
		resIdMapMarker = R.drawable.map_marker;
		initSavedPref();

		loadLocations();
	}

	private void loadLocations() {
		String params = "";

		Submitter s = new Submitter(this, this, "a_get_locations.php", params);
		httpThread = new Thread(s);
		httpThread.start();

		showLoadingDialog();
	}

	private void initMyLocation() {
		mMyLocOverlay = new MyLocationOverlay(this, mMapView);
		mMyLocOverlay.runOnFirstFix(new Runnable() {
			public void run() {
			}
		});
		mMapView.getOverlays().add(mMyLocOverlay);
	}

	public void onSubmitReady(Submitter s, String content) {
		closeDialog();

		List<PlantLocation> dataList = ActivityPlant.parseLocations(content);

		List<MyOverlayItem> itemList = new LinkedList<MyOverlayItem>();

		if (dataList == null || dataList.size() < 1) {
			// An empty list is still set so that markers from an earlier load are cleared.
			getOverlayMarker().setItemListAndRedraw(itemList);
		} else {
			for (PlantLocation l : dataList) {

				// A zero on either axis counts as no coordinate, so a location at latitude 0 or
				// longitude 0 gets no marker.
				if (l.getLatitude() != 0 && l.getLongitude() != 0) {
					GeoPoint point = GeoUtil.toPoint(l.getLatitude(), l
							.getLongitude());

					// The marker title is the formatted address, and the PlantLocation is attached
					// so a tap can find its species.
					MyOverlayItem item = new MyOverlayItem(point, l
							.getFormatedAddress(), null);
					item.setLocation(l);
					itemList.add(item);
				}
			}

			getOverlayMarker().setItemListAndRedraw(itemList);
		}

		// The count is of markers drawn: 10 locations with 2 lacking coordinates show as (8).
		setTitle(getString(R.string.locations) + " (" + itemList.size() + ")");
		mMapView.invalidate();
	}

	/***********************************************************
	 * option menu
	 * 
	 ************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onTapMarker(int tapIndex) {

		List<OverlayItem> itemList = getOverlayMarker().getItemList();

		// The index is bounds-checked against the current overlay list, so an out-of-range tap
		// does nothing.
		if (itemList != null && tapIndex >= 0 && tapIndex < itemList.size()) {
			MyOverlayItem overlayItem = (MyOverlayItem) itemList.get(tapIndex);
			if (overlayItem.getLocation() != null) {
				// Only the species id is set, so ActivityItemDetail receives an Item carrying just
				// that id.
				Item item = new Item();
				item.setId(overlayItem.getLocation().getSpeciesId());
				ActivityItemDetail.startActivity(this, item, 0);
			}
		}
	}

	private void startListActivity() {
		if (locationList != null && locationList.size() >= 1) {

			Intent intent = new Intent(this, ActivityLocations.class);
			startActivityForResult(intent, ACTION_VIEW_LIST);
		} else {
			showMessage("No locations");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mMyLocOverlay != null) {
			// Location updates run only between onStart and onStop, when the activity is visible.
			mMyLocOverlay.enableMyLocation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMyLocOverlay != null) {
			mMyLocOverlay.disableMyLocation();
		}
	}

	/****************************************************************
	 * show activity
	 ****************************************************************/
	public static void startActivity(Activity parent, int requestCode) {

		Intent intent = new Intent(parent, ActivityPlantMap.class);
		parent.startActivityForResult(intent, requestCode);

	}

}
