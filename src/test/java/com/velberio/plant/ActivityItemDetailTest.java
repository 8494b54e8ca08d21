/*
 * Robolectric tests of the plant detail screen, run against the StubServer that AppTestSupport
 * starts fresh for each test. openPonderosa reaches the detail the way a user does: it opens the
 * Pinus species list, clicks the first row, builds the detail from the intent that click started,
 * then pumps the main looper until the server's reply fills the name. Data written during a test
 * stays on that test's server, and later screens read it: a note made through call, and the groups
 * made by the add-to-list clicks. The distribution map is written to the app's files on the first
 * visit and read from there on a later visit.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 and 7: the plant detail screen, and adding the plant to My plants. */
@RunWith(RobolectricTestRunner.class)
public class ActivityItemDetailTest extends AppTestSupport {

	/** Opens the detail of Pinus ponderosa the way the species list does. */
	private static ActivityItemDetail openPonderosa() {
		// Type 4 is a genus's species list; the genus link's Search in showsEveryFieldAndLinks
		// carries the same type together with the genus.
		Search search = new Search(4);
		search.setGenus("Pinus");
		ActivityListItem species = ListSupport.open(search);
		// Position 0 is the first species row. The wait at the end of this helper proves that row
		// is Pinus ponderosa.
		ListSupport.listView(species).performItemClick(null, 0, 0);
		Intent intent = shadowOf(species).getNextStartedActivity();
		// setup() only starts the detail's request, and the reply arrives on another thread, so
		// the fields are still empty when this line returns.
		ActivityItemDetail detail = Robolectric.buildActivity(ActivityItemDetail.class, intent).setup().get();
		// The scientific-name label is filled only after the reply has been posted back to the
		// main looper, so this wait is what makes the field asserts below meaningful.
		waitFor(() -> "Pinus ponderosa".equals(text(detail, R.id.item_detail_sci_name_label)));
		return detail;
	}

	private static String text(ActivityItemDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEveryFieldAndLinks() {
		ActivityItemDetail detail = openPonderosa();
		assertEquals("Pinus ponderosa", detail.getTitle().toString());
		assertEquals("ponderosa pine", text(detail, R.id.item_detail_common_name_label));
		assertEquals("Gymnosperm", text(detail, R.id.item_detail_group_label));
		assertEquals("Coniferophyta", text(detail, R.id.item_detail_division_label));
		assertEquals("Pinaceae", text(detail, R.id.item_detail_family_label));
		// The genus label shows the species count of the genus next to its name.
		assertEquals("Pinus (2 species)", text(detail, R.id.item_detail_genus_label));
		assertEquals("Perennial", text(detail, R.id.item_detail_duration_label));
		assertEquals("Tree", text(detail, R.id.item_detail_growth_habit_label));
		assertEquals("Yes", text(detail, R.id.item_detail_us_native_label));
		assertEquals("Intolerant", text(detail, R.id.item_detail_shade_tolerance_label));
		assertEquals("5.0 - 9.0", text(detail, R.id.item_detail_ph_label));
		assertEquals("High", text(detail, R.id.item_detail_drought_tolerance_label));
		assertEquals("AZ,CA,MT,OR,WA", text(detail, R.id.item_detail_state_distribution_label));

		ImageView map = detail.findViewById(R.id.item_detail_distribution_icon);
		// The map is fetched separately from the detail, so it needs a wait of its own.
		waitFor(() -> map.getDrawable() != null);
		// The map is saved under the plant's item id, which is 9 here, the same id the note tests
		// use for this plant.
		assertTrue(detail.getFileStreamPath("distr_9.png").exists());

		detail.findViewById(R.id.item_detail_family_label).performClick();
		// getNextStartedActivity removes the intent it returns, so each click below is checked
		// against its own intent.
		Search family = shadowOf(detail).getNextStartedActivity().getParcelableExtra("search");
		assertEquals(3, family.getType());
		assertEquals("Pinaceae", family.getFamily());

		detail.findViewById(R.id.item_detail_genus_label).performClick();
		Search genus = shadowOf(detail).getNextStartedActivity().getParcelableExtra("search");
		assertEquals(4, genus.getType());
		assertEquals("Pinus", genus.getGenus());

		detail.findViewById(R.id.item_detail_usda_site_label).performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The USDA link is the fixed base URL followed by the plant's symbol, PIPO.
		assertEquals(ActivityItemDetail.USDA_URL + "PIPO", browser.getDataString());

		// No notes or photos yet: the counts are not links.
		TextView notes = detail.findViewById(R.id.item_detail_notes_label);
		// The label keeps a trailing space after the count, and the assert depends on it.
		assertEquals("Note (0) ", notes.getText().toString());
		assertFalse(notes.hasOnClickListeners());
		assertFalse(detail.findViewById(R.id.item_detail_photos_label).hasOnClickListeners());

		// A second visit takes the cached map, so it shows as soon as the detail does.
		ActivityItemDetail again = openPonderosa();
		// This assert runs without a wait, so it passes only if the map comes from the cached file
		// rather than from a new fetch.
		assertNotNull(((ImageView) again.findViewById(R.id.item_detail_distribution_icon)).getDrawable());
	}

	@Test
	public void noteCountAboveZeroOpensThePlantsNotes() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The note is added straight through the server as the app's user, before the detail is
		// opened, so the detail's count starts at 1.
		call(main, "a_add_note.php", "&itemId=9&noteType=1&note=cones");
		ActivityItemDetail detail = openPonderosa();
		TextView notes = detail.findViewById(R.id.item_detail_notes_label);
		assertEquals("Note (1) ", notes.getText().toString());
		// Blue text is how the count shows that it is a link.
		assertEquals(Color.BLUE, notes.getCurrentTextColor());

		notes.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityNotes.class.getName(), intent.getComponent().getClassName());
		// listType 1 is one plant's notes; listType 2 opens My Notes from the home screen.
		assertEquals(1, intent.getIntExtra("listType", 0));
	}

	@Test
	public void noteAddedBeforeTheDetailArrivesKeepsTheScreen() throws Exception {
		// The item carries only its id and scientific name; the other fields must come from the
		// server's reply.
		Intent intent = new Intent().putExtra("item", item("{\"id\":9,\"sN\":\"Pinus ponderosa\"}"));
		// The server holds back the detail's reply, so the add-note result reaches the screen
		// before the detail data does. The test then checks that this early result does not end
		// the screen.
		ActivityItemDetail detail = whileServerWaits(
				() -> Robolectric.buildActivity(ActivityItemDetail.class, intent).setup().get(), d -> {
					d.findViewById(R.id.item_detail_add_note_label).performClick();
					Intent toAdd = shadowOf(d).getNextStartedActivity();
					shadowOf(d).receiveResult(toAdd, Activity.RESULT_OK, new Intent().putExtra("hasPhoto", 1));
				});
		waitFor(() -> "Pinus ponderosa".equals(text(detail, R.id.item_detail_sci_name_label)));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void addToMyListMakesAGroupThenAddsOrChooses() {
		ActivityItemDetail detail = openPonderosa();
		detail.findViewById(R.id.item_detail_add_my_list_label).performClick();
		// With no groups yet, the first click creates "My plants" and adds the plant to it.
		waitForToast("Added successfully");
		assertTrue(call(detail, "a_get_groups.php", "").contains("\"My plants\""));

		// One group now: added to it, where the plant already is.
		detail.findViewById(R.id.item_detail_add_my_list_label).performClick();
		// With exactly one group, the click adds to that group without asking, and the server
		// reports the plant is already there.
		waitForToast("Already in your list");

		// Two groups: the user chooses.
		call(detail, "a_add_group.php", "&name=Conifers");
		detail.findViewById(R.id.item_detail_add_my_list_label).performClick();
		// The choice dialog appears only after the groups are fetched, so the test waits for both
		// the dialog and its list.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Conifers", choose.getListView().getAdapter().getItem(1));
		shadowOf(choose).clickOnItem(1);
		waitForToast("Added successfully");
	}
}
