/*
 * Checks each home-screen button by clicking it and reading the intent it starts: the target
 * screen, and for list screens the Search type or listType they carry.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the home screen's six buttons open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends AppTestSupport {

	/**
	 * Clicks a button and returns the intent it started. getNextStartedActivity also removes that
	 * intent, so each call sees only the intent from its own click.
	 */
	private Intent click(ActivityMain main, int buttonId) {
		main.findViewById(buttonId).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachButtonStartsItsScreen() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

		Intent search = click(main, R.id.main_search_button);
		assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());

		Intent browse = click(main, R.id.main_browse_button);
		assertEquals(ActivityListItem.class.getName(), browse.getComponent().getClassName());
		// Type 2 is the families list, the one BrowseFamiliesTest opens.
		assertEquals(2, ((Search) browse.getParcelableExtra("search")).getType());

		Intent common = click(main, R.id.main_common_button);
		assertEquals(6, ((Search) common.getParcelableExtra("search")).getType());

		Intent notes = click(main, R.id.main_my_note_button);
		assertEquals(ActivityNotes.class.getName(), notes.getComponent().getClassName());
		// listType 2 is My Notes. It is not tied to a plant, so no item is sent.
		assertEquals(2, notes.getIntExtra("listType", 0));
		assertNull(notes.getParcelableExtra("item"));

		Intent groups = click(main, R.id.main_my_plant_button);
		assertEquals(ActivityGroups.class.getName(), groups.getComponent().getClassName());

		Intent map = click(main, R.id.main_my_plant_map_button);
		assertEquals(ActivityPlantMap.class.getName(), map.getComponent().getClassName());
	}
}
