/*
 * Holds a group's id and name, filled from a server JSON object by parse or carried between
 * screens as a Parcelable. isDataOk rejects a group whose id is zero or negative, or whose name is
 * missing.
 */
package com.velberio.plant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velberio.core.EParceble;
import com.velberio.core.Util;

import org.json.JSONObject;

/**
 * One of the user's "My plants" groups.
 */
public class ItemGroup extends EParceble {

	private int id;
	private String name;

	public static final Parcelable.Creator<ItemGroup> CREATOR = new Parcelable.Creator<ItemGroup>() {
		public ItemGroup createFromParcel(Parcel source) {
			return new ItemGroup(source);
		}

		public ItemGroup[] newArray(int size) {
			return new ItemGroup[size];
		}
	};

	public ItemGroup() {
	}

	public ItemGroup(Parcel source) {
		// Read in the order writeToParcel writes them: id, then name.
		id = source.readInt();
		name = source.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public void parse(JSONObject json) throws Exception {
		id = getInt(json, "id");
		name = getString(json, "name");
	}

	public boolean isDataOk() {
		return id > 0 && Util.isNotNull(name);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
