/*
 * Drives the groups screen end to end. It starts with no groups, adds one through
 * ActivityGroupAdd, and refuses a blank name and a name that differs only in case. It then renames
 * through the context menu, opens a group's plant list and deletes after a confirmation. Results
 * from ActivityGroupAdd are fed back by hand with receiveResult. The list reloads after a server
 * reply, so each check waits on the adapter's count or its first group's name.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velberio.plant.model.ItemGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the My plants groups: list, add, rename, delete, open. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupsTest extends AppTestSupport {

	private static ActivityGroupsAdapter adapter(ActivityGroups groups) {
		return (ActivityGroupsAdapter) ((ListView) groups.findViewById(R.id.groups_listview)).getAdapter();
	}

	/** The context menu's item for the group row at position. */
	private static RoboMenuItem menuItem(int itemId, int position) {
		// Only the position and id are filled in; the view stays null.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		// getMenuInfo is overridden so the item carries that row's info, as a real context menu
		// would.
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** Types the name into ActivityGroupAdd, opened by the given intent, and saves. */
	private static ActivityGroupAdd save(Intent intent, String name) {
		ActivityGroupAdd add = Robolectric.buildActivity(ActivityGroupAdd.class, intent).setup().get();
		((EditText) add.findViewById(R.id.group_add_name_text)).setText(name);
		add.findViewById(R.id.group_add_save_button).performClick();
		return add;
	}

	@Test
	public void addRenameDeleteAndOpenGroups() {
		ActivityGroups groups = Robolectric.buildActivity(ActivityGroups.class).setup().get();
		waitForToast("No group. Tap \"Add a Group\" button to add one");

		groups.findViewById(R.id.groups_add_button).performClick();
		Intent toAdd = shadowOf(groups).getNextStartedActivity();
		// Adding opens ActivityGroupAdd with no "group" extra; renaming passes the group to edit.
		assertNull(toAdd.getParcelableExtra("group"));

		save(toAdd, "  ");
		assertEquals("Please enter the the name", ShadowToast.getTextOfLatestToast());

		ActivityGroupAdd add = save(toAdd, "Shrubs");
		waitForToast("Group added");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The add screen's result is delivered by hand, which leads ActivityGroups to reload its
		// list.
		shadowOf(groups).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> adapter(groups).getCount() == 1);
		assertEquals("Shrubs", adapter(groups).getGroup(0).getName());

		// "shrubs" matches "Shrubs" despite the case, so it is refused and the add screen stays
		// open.
		ActivityGroupAdd taken = save(toAdd, "shrubs");
		waitForToast("Group name already exists");
		assertFalse(taken.isFinishing());

		// Rename through the row's context menu.
		groups.onContextItemSelected(menuItem(1, 0));
		// Menu item 1 is rename; its intent carries the group as the "group" extra.
		Intent toRename = shadowOf(groups).getNextStartedActivity();
		ItemGroup group = toRename.getParcelableExtra("group");
		assertEquals("Shrubs", group.getName());
		ActivityGroupAdd rename = save(toRename, "Bushes");
		waitForToast("Rename saved");
		shadowOf(groups).receiveResult(toRename, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
		// The renamed group stays at position 0; wait for the reloaded name.
		waitFor(() -> "Bushes".equals(adapter(groups).getGroup(0).getName()));

		// A tapped group lists its plants.
		call(groups, "a_add_group_species.php", "&itemId=14&groupId=" + group.getId());
		((ListView) groups.findViewById(R.id.groups_listview)).performItemClick(null, 0, 0);
		Intent toPlants = shadowOf(groups).getNextStartedActivity();
		ActivityListItem plants = ListSupport.open(toPlants);
		// Type 5 is the group list. Its title counts the one plant added above with itemId 14.
		assertEquals(5, plants.getSearch().getType());
		assertEquals("Group: Bushes (1)", plants.getTitle().toString());
		assertEquals("[Fagus grandifolia]", ListSupport.sciNames(plants).toString());
		ListSupport.listView(plants).performItemClick(null, 0, 0);
		assertEquals(ActivityItemDetail.class.getName(),
				shadowOf(plants).getNextStartedActivity().getComponent().getClassName());

		// Delete asks first; Yes deletes.
		groups.onContextItemSelected(menuItem(2, 0));
		// Menu item 2 only opens a confirmation dialog; its positive button does the delete.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Group deleted");
		waitFor(() -> adapter(groups).getCount() == 0);
	}
}
