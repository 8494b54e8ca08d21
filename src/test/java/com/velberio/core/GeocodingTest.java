/*
 * Runs the geocoding helpers with the platform Geocoder replaced by ShadowDeviceGeocoder. Its
 * static answer field decides between a fixed result list and an IOException that means no
 * service. The first test runs FindAddress as a task and checks that it locates the entered
 * address, updates the points of the list entries it finds, and reports once to its callback. The
 * second covers GeoUtil by name, by point and by web alone.
 */
package com.velberio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Address;

import com.velberio.plant.ActivityMain;
import com.velberio.plant.AppTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 17: the library's geocoding calls, on the device's geocoder and on the web. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class GeocodingTest extends AppTestSupport {

	@After
	public void noService() {
		// The field is static, so it is reset to keep later tests without a geocoder service.
		ShadowDeviceGeocoder.answer = null;
	}

	private static Address address(String line) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		return address;
	}

	@Test
	public void findAddressLocatesTheEnteredAddressAndTheList() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Address unknown = address("nowhere at all");
		unknown.setLatitude(1);
		unknown.setLongitude(2);
		Address unplaced = address("nowhere either");
		List<Address> list = new ArrayList<>(List.of(address("Austin"), unknown, unplaced));
		List<FindAddress> reports = new ArrayList<>();
		Address[] found = new Address[1];
		// The callback records the finder and the address found for the entered text.
		FindAddress finder = new FindAddress(main, (addressList, foundAddress, f) -> {
			reports.add(f);
			found[0] = foundAddress;
		}, "Madison, WI");
		finder.setAddressList(list);
		finder.execute();
		waitFor(() -> !reports.isEmpty());

		assertEquals(List.of(finder), reports);
		assertEquals(43.0747, found[0].getLatitude(), 1e-9);
		assertEquals(-89.3841, found[0].getLongitude(), 1e-9);
		// The "Austin" entry, which had no point, gains the one found for it.
		assertEquals(30.2711, list.get(0).getLatitude(), 1e-9);
		// An entry that is not found keeps the point it had.
		assertEquals(1, unknown.getLatitude(), 0);
		assertEquals(2, unknown.getLongitude(), 0);
		// An entry with no point that is not found stays without one.
		assertFalse(unplaced.hasLatitude());
	}

	@Test
	public void geoUtilByNameByPointAndOnTheWeb() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

		// No geocoder service: by name falls back to the web, unless told not to; by point finds nothing.
		Address web = GeoUtil.findAddress(main, "Washington", 2, true);
		assertEquals(38.8977, web.getLatitude(), 1e-9);
		assertEquals("DC", web.getAdminArea());
		// false forbids the web fallback, so with no device service the result is null.
		assertNull(GeoUtil.findAddress(main, "Washington", 2, false));
		assertNull(GeoUtil.findAddress(main, 38.9, -77.0, 2));

		// The device answers both.
		Address device = address("the device's answer");
		device.setLatitude(38.9);
		device.setLongitude(-77.0);
		ShadowDeviceGeocoder.answer = List.of(device);
		// assertSame: the device's Address object is returned as it is, in both look-ups.
		assertSame(device, GeoUtil.findAddress(main, "Washington", 2, true));
		assertSame(device, GeoUtil.findAddress(main, 38.9, -77.0, 2));

		// The web look-up alone, in the Placemark shape.
		Address austin = GeoUtil.findAddress("Austin");
		assertEquals(-97.7437, austin.getLongitude(), 1e-9);
		assertEquals("Austin", austin.getLocality());
		assertEquals("700 Lavaca St", austin.getThoroughfare());
		assertEquals("78701", austin.getPostalCode());
		// An unknown place gives null rather than an empty Address.
		assertNull(GeoUtil.findAddress("Atlantis"));
	}
}
