package com.velberio.plant;

import android.os.Parcel;
import android.os.Parcelable;

import com.velberio.core.EParceble;
import com.velberio.core.Util;

/**
 * What a plant list asks the server for. type is one of the TYPE_* codes of model.Constant; the
 * other fields narrow it (name and state for a search, the family of a genus list, the genus of
 * a species list, the group of a group list), and searchTerm, orderBy and limitStart filter, sort
 * and page it.
 */
public class Search extends EParceble {

	private int type;
	private String name;
	private String state;
	private String family;
	private String genus;
	private int groupId;
	private String groupName;
	private String searchTerm;
	private String orderBy;
	private int limitStart;

	public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {
		public Search createFromParcel(Parcel source) {
			return new Search(source);
		}

		public Search[] newArray(int size) {
			return new Search[size];
		}
	};

	public Search(int type) {
		this.type = type;
	}

	public Search(Parcel source) {
		type = source.readInt();
		name = source.readString();
		state = source.readString();
		family = source.readString();
		genus = source.readString();
		groupId = source.readInt();
		groupName = source.readString();
		searchTerm = source.readString();
		orderBy = source.readString();
		limitStart = source.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(state);
		dest.writeString(family);
		dest.writeString(genus);
		dest.writeInt(groupId);
		dest.writeString(groupName);
		dest.writeString(searchTerm);
		dest.writeString(orderBy);
		dest.writeInt(limitStart);
	}

	/**
	 * Every field as request parameters, e.g. "&type=1&name=rosa&state=CA&...&limitStart=0".
	 */
	public String getParameterString() {
		String p = "";
		p += Util.add("type", type);
		p += Util.add("name", name);
		p += Util.add("state", state);
		p += Util.add("family", family);
		p += Util.add("genus", genus);
		p += Util.add("groupId", groupId);
		p += Util.add("searchTerm", searchTerm);
		p += Util.add("orderBy", orderBy);
		p += Util.add("limitStart", limitStart);
		return p;
	}

	public int getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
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

	public void setGenus(String genus) {
		this.genus = genus;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setLimitStart(int limitStart) {
		this.limitStart = limitStart;
	}
}
