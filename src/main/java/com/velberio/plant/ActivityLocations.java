/*
 * Lists the user's saved plant locations fetched from the server. onCreate wires up the list and
 * the add button, then loadLocations sends a_get_locations.php on a background thread behind a
 * loading dialog. onSubmitReady closes the dialog, parses the reply and swaps the result into the
 * adapter. An OK result from the add-group screen reloads the list, and a long press on a row
 * opens an edit/delete context menu titled with that row's address.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velberio.core.Util;
import com.velberio.plant.model.PlantLocation;

import java.util.List;

public class ActivityLocations extends ActivityPlant implements SubmitterHandler, AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener {
	private static final int ACTION_GROUP_ADD = 1;
	private static final int ACTION_GROUP_SHOW = 2;

	private static final int MENU_ITEM_EDIT = 1;
	private static final int MENU_ITEM_DELETE = 2;

	private ActivityLocationsAdapter mRowAdapter;

	/**
	 * Optional sort key, sent only when Util.isNotNull accepts it.
	 */
	private String sortBy;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.locations);

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);

		mRowAdapter = new ActivityLocationsAdapter(this);
		ListView mListView = (ListView) findViewById(R.id.locations_listview);
		mListView.setAdapter(mRowAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mListView.setOnCreateContextMenuListener(this);

		View mAdd = findViewById(R.id.groups_add_button);
		mAdd.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ActivityGroupAdd.startAddGroupActivity(ActivityLocations.this, null, ACTION_GROUP_ADD);
			}
		});
		
		loadLocations();
	}

	/**
	 * Each call starts a new request thread and stores it in the inherited httpThread field;
	 * onSubmitReady closes the dialog shown here.
	 */
	private void loadLocations() {
		String p = "";
		if (Util.isNotNull(sortBy)) {
			p += Util.add("sortBy", sortBy);
		}

		Submitter submitter = new Submitter(this, this, "a_get_locations.php", p);
		httpThread = new Thread(submitter);
		httpThread.start();
		this.showLoadingDialog();
	}

	/**
	 * Submitter calls this with the raw server reply. The adapter's list is replaced wholesale
	 * rather than merged, and notifyDataSetChanged then redraws the rows.
	 */
	public void onSubmitReady(Submitter submitter, String result) {
		closeDialog();
		List<PlantLocation> list = parseLocations(result);
		mRowAdapter.setLocationList(list);
		mRowAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only ACTION_GROUP_ADD is handled: any other request code, or a canceled result, leaves
		// the list as it is.
		switch (requestCode) {
		case ACTION_GROUP_ADD:
			if (resultCode == RESULT_OK) {
				loadLocations();
			}
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		mRowAdapter.getLocation(position);
	}
	

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// A position of -1 means the menu info was not adapter info, so no header or items are
		// added.
		final int position = contextMenuGetPosition(menuInfo);
		if (position >= 0) {
			final PlantLocation location = mRowAdapter.getLocation(position);
			if (location != null) {
				menu.setHeaderTitle(location.getFormatedAddress());
				menu.add(0, MENU_ITEM_EDIT, 0, R.string.groups_menu_edit);
				menu.add(0, MENU_ITEM_DELETE, 0, R.string.groups_menu_delete);
			}
		}
	}

	/**
	 * Menu info that is not AdapterContextMenuInfo fails the cast and yields -1.
	 */
	private int contextMenuGetPosition(ContextMenu.ContextMenuInfo menuInfo) {
		int position = -1;
		try {
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			position = adapterMenuInfo.position;
		} catch (ClassCastException e) {
		}
		return position;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean success = true;
		final int position = contextMenuGetPosition(item.getMenuInfo());
		final PlantLocation location = mRowAdapter.getLocation(position);
		// When no location matches the position, the menu item goes to the superclass.
		if (location == null) {
			success = super.onContextItemSelected(item);
		} else {
			int menuId = item.getItemId();
			switch (menuId) {
			case MENU_ITEM_EDIT:
				break;
			case MENU_ITEM_DELETE:
				break;
			default:
				success = super.onContextItemSelected(item);
				break;
			}
		}
		return success;
	}

	/**
	 * Launched for result, so the caller's onActivityResult receives actionCode.
	 */
	public static void startGroupsActivity(Activity activity, int actionCode) {
		Intent intent = new Intent(activity, ActivityLocations.class);
		activity.startActivityForResult(intent, actionCode);
	}


}
