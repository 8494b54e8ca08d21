/*
 * Robolectric tests of the result list. It loads ten rows per page and fetches more when the
 * loading row is drawn, and it can reload sorted, be narrowed by a filter term, report no match,
 * or list by common name. everything() is a name search with an empty name; in the server's data
 * it matches all 14 plants. ListSupport opens the list and waits for its first page, and waitFor
 * pumps the main looper until replies posted from server threads have been handled.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velberio.plant.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3 and 5: paging, sorting, filtering and "Not found" of the result list; common names. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListItemTest extends AppTestSupport {

	private static Search everything() {
		Search search = new Search(1);
		search.setName("");
		return search;
	}

	@Test
	public void drawingTheLoadingRowLoadsTheNextPage() {
		ActivityListItem list = ListSupport.open(everything());
		// The first page holds 10 of the 14 plants. The adapter count is 11 because it adds the
		// loading row.
		assertEquals(14, list.getTotalAvailable());
		assertEquals(10, ListSupport.adapter(list).getListSize());
		assertEquals(11, ListSupport.adapter(list).getCount());

		// Drawing lays out the rows, and drawing the loading row is what requests the next page.
		ListSupport.draw(list);
		waitFor(() -> ListSupport.adapter(list).getListSize() == 14);
		// Once all 14 plants are loaded, the loading row is gone, so the count equals the size of
		// the list.
		assertEquals(14, ListSupport.adapter(list).getCount());
		assertEquals("Search Result: (14)", list.getTitle().toString());
	}

	@Test
	public void sortDescendingByCommonNameReordersRows() {
		ActivityListItem list = ListSupport.open(everything());
		shadowOf(list).clickMenuItem(R.id.menu_search_sort_desc);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In the sort dialog, choice 1 sorts by common name; choice 0 sorts by scientific name, as
		// the next test checks.
		shadowOf(dialog).clickOnItem(1);
		// Sorting restarts from the first page, so the list is back to 10 rows.
		waitFor(() -> ListSupport.adapter(list).getListSize() == 10);

		List<String> names = new ArrayList<>();
		for (Item item : ListSupport.adapter(list).getItemList()) {
			names.add(item.getCommonName().toLowerCase());
		}
		assertEquals("woods' rose", names.get(0));
		List<String> sorted = new ArrayList<>(names);
		// Comparing b to a gives descending order; the rows must already be in that order.
		sorted.sort((a, b) -> b.compareTo(a));
		assertEquals(sorted, names);
	}

	@Test
	public void sortWhileThePageLoadsShowsOnlyTheSortedRows() {
		// The first page's reply is held back while the sort is chosen, so the sorted request
		// races the unsorted page already in flight.
		ActivityListItem list = whileServerWaits(() -> Robolectric
				.buildActivity(ActivityListItem.class, new Intent().putExtra("search", everything())).setup().get(), l -> {
					shadowOf(l).clickMenuItem(R.id.menu_search_sort_desc);
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
				});
		// Waiting for every request thread to end, and then idling the looper, lets both replies
		// land. The asserts below then show that only the sorted page was kept.
		waitForRequests();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = ListSupport.sciNames(list);
		List<String> sorted = new ArrayList<>(names);
		sorted.sort((a, b) -> b.compareToIgnoreCase(a));
		assertEquals(10, names.size());
		assertEquals(sorted, names);
	}

	@Test
	public void filterTermNarrowsTheList() {
		ActivityListItem list = ListSupport.open(everything());
		shadowOf(list).clickMenuItem(R.id.menu_list_item_filter);
		Intent toFilter = shadowOf(list).getNextStartedActivity();

		// The filter screen is built from the intent the list started, as the system would do.
		ActivityFilter filter = Robolectric.buildActivity(ActivityFilter.class, toFilter).setup().get();
		((EditText) filter.findViewById(R.id.filter_search_term)).setText("pinus");
		filter.findViewById(R.id.filter_ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

		// The filter's own result intent is handed back to the list as the answer to its request.
		shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		// The term pinus keeps only the two Pinus species.
		waitFor(() -> ListSupport.adapter(list).getListSize() == 2);
		assertEquals("[Pinus ponderosa, Pinus strobus]", ListSupport.sciNames(list).toString());
		assertEquals("pinus", list.getSearch().getSearchTerm());
	}

	@Test
	public void searchMatchingNothingSaysNotFound() {
		Search search = new Search(1);
		search.setName("no such plant");
		ActivityListItem list = Robolectric
				.buildActivity(ActivityListItem.class, new Intent().putExtra("search", search)).setup().get();
		waitForToast("Not found");
		// After Not found the adapter holds no rows, not even a loading row.
		assertEquals(0, ListSupport.adapter(list).getCount());
	}

	@Test
	public void commonNameListIsOrderedByCommonName() {
		// Type 6 is the common-name list, the same type the home screen's common button sends.
		ActivityListItem list = ListSupport.open(new Search(6));
		List<Item> items = ListSupport.adapter(list).getItemList();
		assertEquals("American beech", items.get(0).getCommonName());
		assertEquals("black cherry", items.get(1).getCommonName());
		assertEquals(14, list.getTotalAvailable());
	}
}
