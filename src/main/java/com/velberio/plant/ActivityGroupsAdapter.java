/*
 * Supplies a list view with one row per group, inflated from groups_row, with the group's name in
 * its label. setGroupList swaps in the whole list. Until it is called, getCount reports zero,
 * while getItem and getView index the list directly. getGroup is the lookup that checks bounds and
 * returns null.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberio.plant.model.ItemGroup;

import java.util.List;

/**
 * Rows of the user's groups, by name. The list stays null until setGroupList is called.
 */
public class ActivityGroupsAdapter extends BaseAdapter {
	protected LayoutInflater inflater;

	private List<ItemGroup> groupList;

	public ActivityGroupsAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	public Object getItem(int position) {
		return groupList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row, not a group, and changes when the
		// list is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// The parent is passed only for layout params, with attachToRoot false because the
			// list adds the row itself. A recycled convertView skips this step, so the label is
			// rewritten on every call.
			rowView = inflater.inflate(R.layout.groups_row, parent, false);
		}
		TextView mName = (TextView) rowView.findViewById(R.id.groups_row_name_label);
		mName.setText(groupList.get(position).getName());
		return rowView;
	}

	/**
	 * Returns null when the list is not loaded or the position is outside it.
	 */
	public ItemGroup getGroup(int position) {
		ItemGroup group = null;
		if (groupList != null && position >= 0 && position < groupList.size()) {
			group = groupList.get(position);
		}
		return group;
	}

	public void setGroupList(List<ItemGroup> groupList) {
		this.groupList = groupList;
	}
}
