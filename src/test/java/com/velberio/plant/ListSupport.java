/*
 * Helpers for tests of the result list. open builds ActivityListItem from an intent, or from a
 * Search put under the "search" extra, and returns only once the adapter holds a row. The other
 * helpers reach the list view, its adapter and the scientific names of its rows, and draw lays the
 * list out.
 */
package com.velberio.plant;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velberio.plant.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Opens a result list and reads its rows. */
final class ListSupport {

	static ActivityListItem open(Intent intent) {
		ActivityListItem list = Robolectric.buildActivity(ActivityListItem.class, intent).setup().get();
		// A search whose reply has no rows never passes this wait, so waitFor fails after ten
		// seconds.
		AppTestSupport.waitFor(() -> adapter(list).getListSize() > 0);
		return list;
	}

	static ActivityListItem open(Search search) {
		return open(new Intent().putExtra("search", search));
	}

	static ListView listView(ActivityListItem list) {
		return list.findViewById(R.id.list_item_listview);
	}

	static ActivityListItemAdapter adapter(ActivityListItem list) {
		return (ActivityListItemAdapter) listView(list).getAdapter();
	}

	static List<String> sciNames(ActivityListItem list) {
		List<String> names = new ArrayList<>();
		for (Item item : adapter(list).getItemList()) {
			names.add(item.getSciName());
		}
		return names;
	}

	/** Lays the list out tall enough that every row, the loading row too, is drawn. */
	static void draw(ActivityListItem list) {
		ListView view = listView(list);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 20000);
	}
}
