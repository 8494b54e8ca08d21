/*
 * Base for Parcelable model classes, with helpers for booleans in a Parcel and for JSON writing
 * and reading. The set methods write a key only when the value is present or positive. The get
 * methods return null, zero or false when a key is missing or of the wrong type, so callers never
 * handle JSONException on reads.
 */
package com.velberio.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class EParceble implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any positive int reads as true, matching writeBoolean's 1 and 0.
	 */
	protected boolean readBoolean(Parcel in){
		int i = in.readInt();
		return i > 0; 
	}
	
	protected void writeBoolean(Parcel out, boolean val){
		if (val) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
	}
	
	public static void set(JSONStringer stringer, String key, String value) throws JSONException {
		if (!Util.isNull(value)) {
			stringer.key(key).value(value);
		}
	}

	/**
	 * Zero and negative numbers are skipped, and getInt later reads 0 for the missing key.
	 */
	public static void set(JSONStringer stringer, String key, int value) throws JSONException {
		if (value > 0) {
			stringer.key(key).value(value);
		}
	}

	public static void set(JSONStringer stringer, String key, long value) throws JSONException {
		if (value > 0) {
			stringer.key(key).value(value);
		}
	}

	/**
	 * A JSONException from a value that can't be read as this type is swallowed, leaving the
	 * default.
	 */
	public static String getString(JSONObject jo, String key) {
		String val = null;
		if (jo.has(key)) {
			try {
				val = jo.getString(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}

	public static JSONObject getObject(JSONObject jo, String key) {
		JSONObject obj = null;
		if (jo.has(key)) {
			try {
				obj = jo.getJSONObject(key);
			} catch (JSONException e) {
			}
		}
		return obj;
	}

	public static int getInt(JSONObject jo, String key) {
		int val = 0;
		if (jo.has(key)) {
			try {
				val = jo.getInt(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}

	public static long getLong(JSONObject jo, String key) {
		long val = 0;
		if (jo.has(key)) {
			try {
				val = jo.getLong(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}
	
	public static double getDouble(JSONObject jo, String key) {
		double val = 0;
		if (jo.has(key)) {
			try {
				val = jo.getDouble(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}

	public static boolean getBoolean(JSONObject jo, String key) {
		boolean val = false;
		if (jo.has(key)) {
			try {
				val = jo.getBoolean(key);
			} catch (JSONException e) {
			}
		}
		return val;
	}
}
