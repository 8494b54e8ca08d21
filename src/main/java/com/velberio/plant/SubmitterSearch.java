/*
 * Runs a search request against a_search.php and keeps the parsed result. The constructor appends
 * the Search's parameter string to any caller parameters. Submitter calls parse with the JSON
 * response, which fills totalAvailable and itemList for getCount, getFirstItem and getItemList.
 */
package com.velberio.plant;

import android.app.Activity;

import com.velberio.core.EParceble;
import com.velberio.core.JSONUtil;
import com.velberio.core.Log;
import com.velberio.core.Util;
import com.velberio.plant.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/* Submit a search to the server and loads the result into itemList. */
public class SubmitterSearch extends Submitter {
	
	private List<Item> itemList;
	private int totalAvailable;
	private Search search;
	
	public SubmitterSearch(Activity act, SubmitterHandler handler0, String param0, Search search0) {
		super(act, handler0, "a_search.php", param0);
		
		String param = param0;
		// A null prefix is treated as empty, so the parameter is then only
		// search0.getParameterString().
		if (null == param) param = "";
		param = param + search0.getParameterString();
		
		this.setParameter(param);
		search = search0;
	}
	
	public Item getFirstItem() {
		Item item = null;
		// Returns null before a successful parse or when no items passed the check.
		if (null != itemList && itemList.size() >= 1) item = itemList.get(0);
		return item;
	}
	
	public int getCount() {
		int count = 0;
		if (null != itemList) count = itemList.size();
		return count;
	}
	
	@Override
	protected void parse(String json) {
		if (Util.isNull(json)) return;
		
		try {
			final JSONObject root = new JSONObject(json);
			final JSONObject resultSet = JSONUtil.getObject(root, "ResultSet");
			if (null == resultSet) return;
			
			// total is stored before Result is checked, so it is kept even when the result array
			// is missing or empty.
			totalAvailable = EParceble.getInt(resultSet, "total");
			
			final JSONArray result = JSONUtil.getArray(resultSet, "Result");
			
			if (null == result || result.length() < 1) return;
			
			final List<Item> list = new ArrayList<Item>();
			
			for (int i = 0; i < result.length(); i++) {
				final JSONObject rec = result.getJSONObject(i);
				final Item item = new Item();
				item.parse(rec);
				// Items failing isDataOk are dropped, so getCount can be lower than the JSON array
				// length.
				if (item.isDataOk()) list.add(item);
			} // for
			
			// itemList is replaced only after the whole array parses; an empty Result or an
			// exception leaves the earlier list.
			itemList = list;
		} catch (Exception e) {
			Log.d(e);
		}
	} // parse()

	public int getTotalAvailable() {
		return totalAvailable;
	}

	public void setTotalAvailable(int totalAvailable) {
		this.totalAvailable = totalAvailable;
	}

	public List<Item> getItemList() {
		return itemList;
	}

	public void setItemList(List<Item> itemList) {
		this.itemList = itemList;
	}
	
}
