/*
 * Tests the search screen: a name and state search starts a matching result list, the entered
 * fields are saved in the activity's preferences and filled into the next search screen, and reset
 * clears the fields.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: search by name and state, reset, and the saved entries. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest extends AppTestSupport {

	@Test
	public void searchOpensMatchingPlantsRefillsSavedEntriesAndResetClears() {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		EditText name = search.findViewById(R.id.search_name_text);
		EditText state = search.findViewById(R.id.search_state_text);
		name.setText("quercus");
		state.setText("CA");
		search.findViewById(R.id.search_search_button).performClick();

		// The two fields are stored in the activity's private preferences under these keys as soon
		// as the search runs.
		assertEquals("quercus", search.getPreferences(Activity.MODE_PRIVATE).getString("search_mProd", null));
		assertEquals("CA", search.getPreferences(Activity.MODE_PRIVATE).getString("search_mStoreName", null));

		Intent started = shadowOf(search).getNextStartedActivity();
		// The list is opened from the intent the search started, so the same Search object reaches
		// it.
		ActivityListItem list = ListSupport.open(started);
		// Only Quercus agrifolia matches both quercus and CA.
		assertEquals(1, list.getTotalAvailable());
		assertEquals("Quercus agrifolia", ListSupport.sciNames(list).get(0));
		assertEquals("Search Result: (1)", list.getTitle().toString());

		// A new screen reads the saved preferences back into its fields.
		ActivitySearch again = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		assertEquals("quercus", ((EditText) again.findViewById(R.id.search_name_text)).getText().toString());
		assertEquals("CA", ((EditText) again.findViewById(R.id.search_state_text)).getText().toString());

		// Reset clears the fields on screen; the test does not check the saved preferences.
		search.findViewById(R.id.search_reset_button).performClick();
		assertEquals("", name.getText().toString());
		assertEquals("", state.getText().toString());
	}
}
