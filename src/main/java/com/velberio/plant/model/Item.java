package com.velberio.plant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velberio.core.EParceble;
import com.velberio.core.Util;

import org.json.JSONObject;

/**
 * One row of a plant list: a family, a genus or a species, as the server's search returns it.
 * cnt is the number of genera of a family, or of species of a genus.
 */
public class Item extends EParceble {

	private int id;
	private String symbol;
	private String sciName;
	private String commonName;
	private String family;
	private String genus;
	private int cnt;

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel source) {
			return new Item(source);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	public Item() {
	}

	public Item(Parcel source) {
		id = source.readInt();
		symbol = source.readString();
		sciName = source.readString();
		commonName = source.readString();
		family = source.readString();
		genus = source.readString();
		cnt = source.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(symbol);
		dest.writeString(sciName);
		dest.writeString(commonName);
		dest.writeString(family);
		dest.writeString(genus);
		dest.writeInt(cnt);
	}

	public void parse(JSONObject json) throws Exception {
		id = getInt(json, "id");
		symbol = getString(json, "sy");
		sciName = getString(json, "sN");
		commonName = getString(json, "cN");
		family = getString(json, "fa");
		genus = getString(json, "ge");
		cnt = getInt(json, "cnt");
	}

	/**
	 * A row without a scientific name has nothing to show.
	 */
	public boolean isDataOk() {
		return Util.isNotNull(sciName);
	}

	/**
	 * The screen title for a search type of Constant, e.g. "Family: Rosaceae".
	 */
	public String getTitle(int type) {
		switch (type) {
		case Constant.TYPE_FAMILY:
			return "Family: " + sciName;
		case Constant.TYPE_GENUS:
			return "Genus: " + sciName;
		default:
			return sciName;
		}
	}

	/**
	 * The common name, or the scientific name when the plant has none.
	 */
	public String getName() {
		return Util.isNull(commonName) ? sciName : commonName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getSciName() {
		return sciName;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getGenus() {
		return genus;
	}

	public int getCnt() {
		return cnt;
	}
}
