/*
 * Backs a paged result list for ActivityListItem. Items build up through addList, and getCount
 * reports one row more than are loaded while the activity's total says more exist. getView draws
 * that extra position as a loading row and asks the activity to load more, so scrolling to the end
 * can append another page. Rows reuse inflated views through a cache stored as each row's tag.
 * Family results also get a 60x60 icon read from the app's assets by scientific name.
 */
package com.velberio.plant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityListItemAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private ActivityListItem activity;
	
	private List<Item> itemList;

	public ActivityListItemAdapter(ActivityListItem activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemList = new ArrayList<Item>();
	}

	/**
	 * Appends rather than replaces, so pages build up in arrival order; a null list is ignored.
	 */
	public void addList(List<Item> list) {
		if (list != null) {
			itemList.addAll(list);
		}
	}

	/**
	 * Returns null for any position at or past the loaded size, which is how getView spots the
	 * placeholder row. With 20 items loaded and 50 available, getCount is 21 and position 20
	 * yields null.
	 */
	public Item getMyItem(int position) {
		Item item = null;
		if (itemList != null && position < itemList.size()) {
			item = itemList.get(position);
		}
		return item;
	}

	public int getCount() {
		int size = getListSize();
		// one extra row for the "loading more" placeholder
		if (size < activity.getTotalAvailable()) {
			size++;
		}
		return size;
	}

	public int getListSize() {
		return (itemList == null) ? 0 : itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById; it is attached to the row as
	 * its tag.
	 */
	private static final class ListItemCache {
		public View mLoadingView;
		public View mDataView;
		public TextView mCommonName;
		public TextView mSciName;
		public TextView mCount;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ListItemCache cache = null;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.list_item_row, parent, false);
			cache = new ListItemCache();

			cache.mLoadingView = rowView.findViewById(R.id.list_item_row_loading_layout);
			cache.mDataView = rowView.findViewById(R.id.list_item_row_data_layout);
			cache.mCommonName = (TextView) rowView.findViewById(R.id.list_item_row_common_name_label);
			cache.mSciName = (TextView) rowView.findViewById(R.id.list_item_row_sci_name_label);
			cache.mCount = (TextView) rowView.findViewById(R.id.list_item_row_count_label);
			rowView.setTag(cache);
		}
		// Read from the tag on both paths, so a recycled convertView gets back the cache it was
		// given when first inflated.
		cache = (ListItemCache) rowView.getTag();

		Item item = getMyItem(position);
		if (item == null) {
			cache.mLoadingView.setVisibility(View.VISIBLE);
			cache.mDataView.setVisibility(View.GONE);
			// Binding the placeholder row is what triggers the next page load.
			this.activity.checkAndLoadMore();

		} else {

			cache.mLoadingView.setVisibility(View.GONE);
			cache.mDataView.setVisibility(View.VISIBLE);

			// Prefixes a small grey 1-based index, so position 0 reads "1." before the scientific
			// name.
			String s = "<small><font color=\"#909090\">" + (position + 1) + ".  </font></small>";
			cache.mCommonName.setText(item.getCommonName());
			cache.mSciName.setText(Html.fromHtml(s + item.getSciName() + " "));
			// Only family and genus lists show a count, and only families show an icon.
			if (this.activity.getSearch().getType() == Constant.TYPE_GENUS
					|| this.activity.getSearch().getType() == Constant.TYPE_FAMILY) {
				cache.mCount.setText("(" + item.getCnt() + ")");
				if (this.activity.getSearch().getType() == Constant.TYPE_FAMILY) {
					updateIcon(item, cache.mCommonName);
				}
			} else {
				cache.mCount.setVisibility(View.GONE);
			}
		}
		return rowView;
	}

	private void updateIcon(Item item, TextView mName) {
		// The asset path comes from the scientific name: a name X gives img/X_60_60.png.
		String imgFile = "img/" + item.getSciName() + "_60_60.png";
		Drawable icon = getImageFromAsset(activity, imgFile);
		if (icon != null) {
			// A drawable made from a stream has no bounds, and setCompoundDrawables needs them to
			// draw it. When the asset is absent, icon is null and the left drawable slot is
			// cleared.
			icon.setBounds(0, 0, 60, 60);
		}
		mName.setCompoundDrawables(icon, null, null, null);
	}

	/**
	 * Returns null when the asset cannot be opened or decoded, because the IOException is caught
	 * and drawable keeps its initial null.
	 */
	public static Drawable getImageFromAsset(Context mContext, String imageName) {
		Drawable drawable = null;
		try {
			InputStream ims = mContext.getAssets().open(imageName);
			drawable = Drawable.createFromStream(ims, null);
			ims.close();
		} catch (IOException ex) {
		}
		return drawable;
	}

	public List<Item> getItemList() {
		return itemList;
	}

	/**
	 * Replaces the list outright instead of appending to it; getMyItem and getListSize treat a
	 * null list as empty.
	 */
	public void setItemList(List<Item> itemList) {
		this.itemList = itemList;
	}
}
