/*
 * Tests the location screens against the stub server. The detail screen starts ActivityMyLocation,
 * a simulated GPS fix is geocoded to an address, and OK returns it as an Address extra, which the
 * detail screen then posts to the server. The tests read saved locations back directly and check
 * that they appear as map markers whose tap opens the plant. They also check that the markers load
 * after a pause during loading and that the locations list shows each address. The map's zoom and
 * centre must survive the activity being destroyed and rebuilt.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.velberio.core.GeoUtil;
import com.velberio.core.Util;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.PlantLocation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 12 to 14: saving my location for a plant, the plant map and the locations list. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest extends AppTestSupport {

	/**
	 * Opens the detail screen for plant 12 and waits until the scientific-name label shows its
	 * name, since the label may be filled only after setup returns.
	 */
	private static ActivityItemDetail detail() throws Exception {
		Item item = item("{\"id\":12,\"sN\":\"Quercus agrifolia\"}");
		ActivityItemDetail detail = Robolectric
				.buildActivity(ActivityItemDetail.class, new Intent().putExtra("item", item)).setup().get();
		waitFor(() -> "Quercus agrifolia".equals(
				((TextView) detail.findViewById(R.id.item_detail_sci_name_label)).getText().toString()));
		return detail;
	}

	/**
	 * Feeds one GPS fix through the shadow location manager, stamped with the current wall-clock
	 * time and elapsed time.
	 */
	private static void fix(Activity activity, double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void locationFixIsGeocodedAndSavedForThePlant() throws Exception {
		ActivityItemDetail detail = detail();
		detail.findViewById(R.id.item_detail_add_location_label).performClick();
		Intent toMyLocation = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityMyLocation.class.getName(), toMyLocation.getComponent().getClassName());

		ActivityMyLocation my = Robolectric.buildActivity(ActivityMyLocation.class, toMyLocation).setup().get();
		fix(my, 37.78, -122.41);
		TextView message = my.findViewById(R.id.my_loc_message_textview);
		String address = "1 Dr Carlton B Goodlett Pl, San Francisco, CA 94102, USA";
		// The address appears only after the fix has been geocoded, so the test runs the main
		// looper until it shows instead of reading it at once.
		waitFor(() -> address.equals(message.getText().toString()));

		my.findViewById(R.id.my_loc_ok_button).performClick();
		Intent result = shadowOf(my).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(my).getResultCode());
		// The result carries an Address under "address" with the fix's latitude, 37.78.
		assertEquals(37.78, ((Address) result.getParcelableExtra("address")).getLatitude(), 1e-9);

		// Delivers the result to the detail screen for the same intent; the toast confirms the
		// location was sent.
		shadowOf(detail).receiveResult(toMyLocation, Activity.RESULT_OK, result);
		waitForToast("Location added successfully");
		// Reads the user's locations back with a direct page call and the app's own parser: one
		// location, for plant 12, with the geocoded address and longitude -122.41.
		List<PlantLocation> saved = ActivityPlant.parseLocations(call(detail, "a_get_locations.php", ""));
		assertEquals(1, saved.size());
		assertEquals(12, saved.get(0).getSpeciesId());
		assertEquals(address, saved.get(0).getFormatedAddress());
		assertEquals(-122.41, saved.get(0).getLongitude(), 1e-6);

		// Cancel returns nothing, and nothing is posted.
		ActivityMyLocation cancelled = Robolectric.buildActivity(ActivityMyLocation.class, toMyLocation).setup().get();
		cancelled.findViewById(R.id.my_loc_cancel_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		shadowOf(detail).receiveResult(toMyLocation, Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
		assertEquals(1, ActivityPlant.parseLocations(call(detail, "a_get_locations.php", "")).size());
	}

	/**
	 * Saves a location without going through the screens; the address is encoded because it can
	 * hold spaces and commas.
	 */
	private static void save(Activity activity, int itemId, double lat, double lng, String address) {
		call(activity, "a_add_location.php", "&itemId=" + itemId + "&latitude=" + lat + "&longitude=" + lng
				+ "&formatedAddress=" + Util.encode(address));
	}

	@Test
	public void mapShowsMarkersOpensPlantsAndKeepsItsView() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		save(main, 12, 37.7793, -122.4193, "SF");
		save(main, 10, 40.7794, -73.9632, "NY");
		save(main, 7, 0, 0, "nowhere");

		ActivityController<ActivityPlantMap> controller = Robolectric.buildActivity(ActivityPlantMap.class).setup();
		ActivityPlantMap map = controller.get();
		// Three locations are saved but the title counts two, so the one at latitude 0, longitude
		// 0 is left off the map.
		waitFor(() -> "Locations (2)".equals(map.getTitle().toString()));

		MapView view = map.getMMapView();
		// Lays the map out at 480 by 800 pixels so that its projection has a size for turning
		// points into pixels.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Point ny = view.getProjection().toPixels(GeoUtil.toPoint(40.7794, -73.9632), null);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot make a tap. It lands 4 pixels above the point because
		// markers are bounded with their bottom centre on the point, so their area lies above it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ny.x, ny.y - 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, ny.x, ny.y - 4, 0));
		waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent toDetail = shadowOf(map).getNextStartedActivity();
		assertEquals(ActivityItemDetail.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(10, ((Item) toDetail.getParcelableExtra("item")).getId());

		// A tap away from every marker opens nothing.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 470, 790, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 470, 790, 0));
		assertNull(shadowOf(map).getNextStartedActivity());

		// Zoom 7 and a centre of 40 and -74 degrees, given in microdegrees, are the values checked
		// after the map is rebuilt.
		view.getController().setZoom(7);
		view.getController().animateTo(new GeoPoint(40000000, -74000000));
		// Waits until no Submitter thread is running before the map is paused and destroyed.
		waitForRequests();
		controller.pause().stop().destroy();

		ActivityPlantMap again = Robolectric.buildActivity(ActivityPlantMap.class).setup().get();
		// The new map screen starts at the saved zoom and centre, not at the map's defaults of
		// zoom 1 and (0, 0).
		assertEquals(7, again.getMMapView().getZoomLevel());
		assertEquals(40000000, again.getMMapView().getMapCenter().getLatitudeE6());
		assertEquals(-74000000, again.getMMapView().getMapCenter().getLongitudeE6());
		waitFor(() -> "Locations (2)".equals(again.getTitle().toString()));
	}

	@Test
	public void mapPausedWhileLoadingGetsItsMarkersOnReturn() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		save(main, 12, 37.7793, -122.4193, "SF");
		// The server holds its reply while the map pauses and resumes. The reply arrives after the
		// resume, and the title must still reach "Locations (1)".
		ActivityPlantMap map = whileServerWaits(() -> Robolectric.buildActivity(ActivityPlantMap.class).setup(),
				controller -> controller.pause().resume()).get();
		waitFor(() -> "Locations (1)".equals(map.getTitle().toString()));
	}

	@Test
	public void locationsListShowsSavedAddresses() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		save(main, 12, 37.7793, -122.4193, "San Francisco");
		save(main, 10, 40.7794, -73.9632, "New York");
		// Opens the list through the intent that startGroupsActivity starts from the main screen.
		ActivityLocations.startGroupsActivity(main, 7);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityLocations locations = Robolectric.buildActivity(ActivityLocations.class, intent).setup().get();
		ListView list = locations.findViewById(R.id.locations_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 1, built through the adapter's getView, shows the address saved second.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("New York", ((TextView) row.findViewById(R.id.locations_row_name_label)).getText().toString());
	}
}
