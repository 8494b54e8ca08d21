/*
 * Base activity for the plant screens, with helpers that open ActivityListItem for a Search and
 * parsers that turn server JSON into lists. browseFamily and browseGenus each build a Search and
 * go through startSearchActivity. parseGroups and parseLocations follow the same shape as
 * ActivityNotes.parseNotes.
 */
package com.velberio.plant;

import android.content.Intent;

import com.velberio.core.ActivityBase;
import com.velberio.core.JSONUtil;
import com.velberio.core.Log;
import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.ItemGroup;
import com.velberio.plant.model.PlantLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPlant extends ActivityBase {

	/**
	 * The search extra is always added, while the item extra is added only when present.
	 */
	public void startSearchActivity(Search search, Item item, int requestCode) {

		Intent intent = new Intent(this, ActivityListItem.class);
		intent.putExtra("search", search);
		if (item != null) {
			intent.putExtra("item", item);
		}

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Browsing a family lists its genera (TYPE_GENUS filtered by family). A blank family starts
	 * nothing, and request code 0 is used.
	 */
	public void browseFamily(String family, Item item) {
		if (!Util.isNull(family)) {
			Search s = new Search(Constant.TYPE_GENUS);
			s.setFamily(family);
			startSearchActivity(s, item, 0);
		}
	}

	/**
	 * Browsing a genus lists its species (TYPE_SPECIES filtered by genus). A blank genus starts
	 * nothing.
	 */
	public void browseGenus(String genus, Item item) {
		if (!Util.isNull(genus)) {
			Search s = new Search(Constant.TYPE_SPECIES);
			s.setGenus(genus);
			startSearchActivity(s, item, 0);
		}
	}

	/**
	 * Reads ResultSet.Result and keeps the entries that pass isDataOk. Returns null for blank
	 * input, no results or any exception.
	 */
	protected List<ItemGroup> parseGroups(String s) {

		if (Util.isNull(s)) {
			return null;
		}
		List<ItemGroup> list = null;
		try {
			JSONObject js = new JSONObject(s);
			js = JSONUtil.getObject(js, "ResultSet");
			if (js == null) {
				return null;
			}
			JSONArray ja = JSONUtil.getArray(js, "Result");
			if (ja == null || ja.length() < 1) {

				return null;
			}
			list = new ArrayList<ItemGroup>();

			for (int i = 0; i < ja.length(); i++) {
				js = ja.getJSONObject(i);
				ItemGroup o = new ItemGroup();
				o.parse(js);
				if (o.isDataOk()) {
					list.add(o);
				}
			}
		} catch (Exception e) {
			Log.d(e);
			list = null;
		}
		return list;
	}

	/**
	 * Follows the same rules as parseGroups. It is static so ActivityPlantMap, which extends the
	 * map base instead of this class, can call it.
	 */
	public static List<PlantLocation> parseLocations(String s) {

		if (Util.isNull(s)) {
			return null;
		}
		List<PlantLocation> list = null;
		try {
			JSONObject js = new JSONObject(s);
			js = JSONUtil.getObject(js, "ResultSet");
			if (js == null) {
				return null;
			}
			JSONArray ja = JSONUtil.getArray(js, "Result");
			if (ja == null || ja.length() < 1) {

				return null;
			}
			list = new ArrayList<PlantLocation>();

			for (int i = 0; i < ja.length(); i++) {
				js = ja.getJSONObject(i);
				PlantLocation o = new PlantLocation();
				o.parse(js);
				if (o.isDataOk()) {
					list.add(o);
				}
			}
		} catch (Exception e) {
			Log.d(e);
			list = null;
		}
		return list;
	}

}
