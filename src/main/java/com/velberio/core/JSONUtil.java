/*
 * Null-tolerant readers over org.json. Each returns the value when the key holds a non-null value,
 * otherwise null for strings, objects and arrays and 0 for numbers, so a missing number is
 * indistinguishable from a stored 0. A present value of the wrong type still throws.
 */
package com.velberio.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

	public static String getString(JSONObject json, String key) throws Exception {
		return (!json.isNull(key)) ? json.getString(key) : null;
	}

	public static int getInt(JSONObject json, String key) throws Exception {
		return (!json.isNull(key)) ? json.getInt(key) : 0;
	}

	public static long getLong(JSONObject json, String key) throws Exception {
		return (!json.isNull(key)) ? json.getLong(key) : 0;
	}

	public static double getDouble(JSONObject json, String key) throws Exception {
		return (!json.isNull(key)) ? json.getDouble(key) : 0;
	}

	public static JSONObject getObject(JSONObject json, String key) throws Exception {
		return (!json.isNull(key)) ? json.getJSONObject(key) : null;
	}

	public static JSONArray getArray(JSONObject json, String key) throws Exception {
		return (!json.isNull(key)) ? json.getJSONArray(key) : null;
	}

}
