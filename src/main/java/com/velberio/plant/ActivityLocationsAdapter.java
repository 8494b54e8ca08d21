/*
 * Shows PlantLocation entries as one-line rows with each location's formatted address, reusing
 * inflated rows through a tag-held holder for the name label. The list stays null until
 * setLocationList supplies one, and during that time getCount reports zero, so no rows are
 * requested.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberio.plant.model.PlantLocation;

import java.util.List;

public class ActivityLocationsAdapter extends BaseAdapter {
	protected LayoutInflater inflater;

	private List<PlantLocation> locationList;

	public ActivityLocationsAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return locationList == null ? 0 : locationList.size();
	}

	public Object getItem(int position) {
		return locationList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// ListView asks only for positions below getCount, so the list is non-null and the
		// position is in range here.
		PlantLocation loc = locationList.get(position);
		ListItemCache cache = null;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.locations_row, parent, false);
			cache = new ListItemCache();
			cache.mName = (TextView) rowView.findViewById(R.id.locations_row_name_label);
			rowView.setTag(cache);
		}
		// Read back from the tag so that recycled rows reuse their cached label.
		cache = (ListItemCache) rowView.getTag();
		cache.mName.setText(loc.getFormatedAddress());
		return rowView;
	}

	private static final class ListItemCache {
		public TextView mName;
	}

	/**
	 * Returns null past the end or while no list is set, where getItem would instead go straight
	 * to the list.
	 */
	public PlantLocation getLocation(int position) {
		PlantLocation location = null;
		if (locationList != null && position < locationList.size()) {
			location = locationList.get(position);
		}
		return location;
	}

	public List<PlantLocation> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<PlantLocation> locationList) {
		this.locationList = locationList;
	}
}
