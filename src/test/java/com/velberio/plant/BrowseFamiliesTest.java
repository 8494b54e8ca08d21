/*
 * Walks the browse path one screen at a time: the families list, a family's screen, its genera, a
 * genus's species, and finally the detail intent for one species. Each screen is built from the
 * intent the one before it started. ListSupport opens each list and waits for its rows.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberio.plant.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: families, a family, its genera, a genus's species, a species's detail. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFamiliesTest extends AppTestSupport {

	@Test
	public void familyToGenusToSpeciesToDetail() {
		// Type 2 lists families, sorted by name.
		ActivityListItem families = ListSupport.open(new Search(2));
		assertEquals("Families: (4)", families.getTitle().toString());
		assertEquals("[Asteraceae, Fagaceae, Pinaceae, Rosaceae]", ListSupport.sciNames(families).toString());

		ListView rows = ListSupport.listView(families);
		// The rows exist as views only once the list has been drawn.
		ListSupport.draw(families);
		View first = rows.getChildAt(0);
		// Each family row shows its own count in brackets.
		assertEquals("(3)", ((TextView) first.findViewById(R.id.list_item_row_count_label)).getText().toString());
		// A row's common-name label has a drawable on its left side.
		assertNotNull(((TextView) first.findViewById(R.id.list_item_row_common_name_label)).getCompoundDrawables()[0]);

		// Position 3 is Rosaceae, the fourth family in the list above.
		rows.performItemClick(null, 3, 3);
		Intent toFamily = shadowOf(families).getNextStartedActivity();
		assertEquals(ActivityFamily.class.getName(), toFamily.getComponent().getClassName());

		ActivityFamily family = Robolectric.buildActivity(ActivityFamily.class, toFamily).setup().get();
		// The family's name label keeps a trailing space, and the assert depends on it.
		assertEquals("Rosaceae ", ((TextView) family.findViewById(R.id.family_sci_name_label)).getText().toString());
		assertEquals("Rose family", ((TextView) family.findViewById(R.id.family_common_name_label)).getText().toString());
		assertEquals("Genus: (3)", ((TextView) family.findViewById(R.id.family_detail_label)).getText().toString());
		assertEquals(View.VISIBLE, family.findViewById(R.id.family_icon).getVisibility());
		assertNotNull(((ImageView) family.findViewById(R.id.family_icon)).getDrawable());

		family.findViewById(R.id.family_view_all_button).performClick();
		ActivityListItem genera = ListSupport.open(shadowOf(family).getNextStartedActivity());
		// The family's view-all button opens a type 3 list, the genera of one family.
		assertEquals(3, genera.getSearch().getType());
		assertEquals("Rosaceae - Genus (3)", genera.getTitle().toString());
		assertEquals("[Amelanchier, Prunus, Rosa]", ListSupport.sciNames(genera).toString());
		// Row 2, Rosa, has a count of 2, which matches the two species listed below.
		assertEquals(2, ListSupport.adapter(genera).getMyItem(2).getCnt());

		ListSupport.listView(genera).performItemClick(null, 2, 2);
		ActivityListItem species = ListSupport.open(shadowOf(genera).getNextStartedActivity());
		assertEquals("Rosa - Species: (2)", species.getTitle().toString());
		assertEquals("[Rosa californica, Rosa woodsii]", ListSupport.sciNames(species).toString());

		// Position 1 is Rosa woodsii, whose item id is 2.
		ListSupport.listView(species).performItemClick(null, 1, 1);
		Intent toDetail = shadowOf(species).getNextStartedActivity();
		assertEquals(ActivityItemDetail.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(2, ((Item) toDetail.getParcelableExtra("item")).getId());
	}
}
