package com.velberio.plant.model;

import com.velberio.core.Util;

import org.json.JSONObject;

import static com.velberio.core.EParceble.getInt;
import static com.velberio.core.EParceble.getObject;
import static com.velberio.core.EParceble.getString;

/**
 * A note on a plant, with its optional photo file (relative to data_image) and the plant it is
 * about.
 */
public class Note {

	private int id;
	private String note;
	private String submitterNickName;
	private String submitDate;
	private String fileName;
	private Item item;

	public void parse(JSONObject json) throws Exception {
		id = getInt(json, "id");
		note = getString(json, "note");
		submitterNickName = getString(json, "nick");
		submitDate = getString(json, "date");
		fileName = getString(json, "fileName");
		JSONObject itemJson = getObject(json, "item");
		if (itemJson != null) {
			item = new Item();
			item.parse(itemJson);
			if (!item.isDataOk()) {
				item = null;
			}
		}
	}

	/**
	 * A note holds text, a photo, or both.
	 */
	public boolean isDataOk() {
		return id > 0 && (Util.isNotNull(note) || Util.isNotNull(fileName));
	}

	public int getId() {
		return id;
	}

	public String getNote() {
		return note;
	}

	public String getSubmitterNickName() {
		return submitterNickName;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public String getFileName() {
		return fileName;
	}

	public Item getItem() {
		return item;
	}
}
