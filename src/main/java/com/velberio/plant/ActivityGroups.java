/*
 * Lists the user's groups from a_get_groups.php. From here the user can open a group as a search,
 * add or rename a group through ActivityGroupAdd, or delete one after confirming. Each server call
 * runs a Submitter on httpThread and answers through onSubmitReady, which tells the replies apart
 * by page name: list replies refill the adapter, and delete replies from a_add_group.php start a
 * reload. Returning from the add or rename screen with RESULT_OK also reloads, so the list is
 * fetched again after every change instead of being edited in place.
 */
package com.velberio.plant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.ItemGroup;

import java.util.List;

public class ActivityGroups extends ActivityPlant implements SubmitterHandler,
		AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {

	private ActivityGroupsAdapter mRowAdapter;

	/**
	 * These are request codes for child screens. Only results for ACTION_GROUP_ADD are handled in
	 * onActivityResult.
	 */
	private static final int ACTION_GROUP_ADD = 1;
	private static final int ACTION_GROUP_SHOW = 2;

	/**
	 * This is sent to the server as sortBy only when it is set.
	 */
	private String sortBy;

	/**
	 * These ids are the context-menu item ids that onContextItemSelected switches on.
	 */
	private static final int MENU_ITEM_EDIT = 1;
	private static final int MENU_ITEM_DELETE = 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.groups);

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		mRowAdapter = new ActivityGroupsAdapter(this);

		ListView mListView = (ListView) findViewById(R.id.groups_listview);
		mListView.setAdapter(mRowAdapter);
		// A null divider with zero height lets the rows sit directly against each other.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mListView.setOnCreateContextMenuListener(this);

		View mAdd = findViewById(R.id.groups_add_button);
		mAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityGroupAdd.startAddGroupActivity(ActivityGroups.this,
						null, ACTION_GROUP_ADD);
			}
		});

		loadGroups();
	}

	private void loadGroups() {
		String params = "";
		if (Util.isNotNull(sortBy)) {
			params += Util.add("sortBy", sortBy);
		}
		Submitter submitter = new Submitter(this, this, "a_get_groups.php", params);
		httpThread = new Thread(submitter);
		httpThread.start();
		// The dialog opens right after the thread starts, and onSubmitReady closes it with
		// closeDialog.
		showLoadingDialog();
	}

	public void onSubmitReady(Submitter submitter, String content) {
		closeDialog();
		// Listing and deleting share this callback, so the page name decides how the content is
		// read.
		if ("a_get_groups.php".equals(submitter.getPage())) {
			List<ItemGroup> list = parseGroups(content);
			// An empty or null list is still passed to the adapter, which replaces any rows shown
			// before.
			if (list == null || list.size() < 1) {
				showMessage("No group. Tap \"Add a Group\" button to add one");
			}
			mRowAdapter.setGroupList(list);
			mRowAdapter.notifyDataSetChanged();
		} else if ("a_add_group.php".equals(submitter.getPage())) {
			int id = Util.toInt(content);
			// Only a reply of 1 shows the deleted message, but the list reloads whatever the
			// reply.
			if (id == 1) {
				showMessage("Group deleted");
			}
			loadGroups();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Adding and renaming both use this request code, so one branch refreshes after either.
		case ACTION_GROUP_ADD:
			if (resultCode == RESULT_OK) {
				loadGroups();
			}
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		ItemGroup group = mRowAdapter.getGroup(position);
		if (group != null) {
			// Opening a group runs a group-type search filtered by its id, with its name attached.
			Search search = new Search(Constant.TYPE_SEARCH_GROUP);
			search.setGroupId(group.getId());
			search.setGroupName(group.getName());
			startSearchActivity(search, null, ACTION_GROUP_SHOW);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		int position = contextMenuGetPosition(menuInfo);
		// A position of -1 means the menu info could not be read as an adapter row, so no items
		// are added.
		if (position >= 0) {
			ItemGroup group = mRowAdapter.getGroup(position);
			if (group != null) {
				menu.setHeaderTitle(group.getName());
				menu.add(0, MENU_ITEM_EDIT, 0, R.string.groups_menu_edit);
				menu.add(0, MENU_ITEM_DELETE, 0, R.string.groups_menu_delete);
			}
		}
	}

	/**
	 * This turns the menu info into an adapter row position, returning -1 when the info is not an
	 * AdapterContextMenuInfo.
	 */
	private int contextMenuGetPosition(ContextMenu.ContextMenuInfo menuInfo) {
		int position = -1;
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return -1;
		}
		position = info.position;
		return position;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = contextMenuGetPosition(item.getMenuInfo());
		ItemGroup group = mRowAdapter.getGroup(position);
		// When no group is found at the position, the default handling takes over.
		if (group == null) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		case MENU_ITEM_EDIT:
			ActivityGroupAdd.startAddGroupActivity(this, group, ACTION_GROUP_ADD);
			return true;
		case MENU_ITEM_DELETE:
			deleteConfirm(group);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The delete request is sent only after "Yes"; "No" just dismisses the dialog.
	 */
	public void deleteConfirm(final ItemGroup group) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Remove");
		alert.setMessage("Are you sure to remove the group?");
		alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						postDelete(group);
						dialog.dismiss();
					}
				});

		alert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	private void postDelete(ItemGroup group) {
		String params = "";
		params += Util.add("groupId", group.getId());
		// Setting isDelete to 1 makes a_add_group.php delete the group instead of adding or
		// renaming it, and the reply goes to the a_add_group.php branch of onSubmitReady.
		params += Util.add("isDelete", 1);
		httpThread = new Thread(new Submitter(this, this, "a_add_group.php", params));
		httpThread.start();
		// Unlike loadGroups, this shows only a short message, with no loading dialog.
		showMessage("Delete group ...");
	}
	
	public static void startActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ActivityGroups.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
