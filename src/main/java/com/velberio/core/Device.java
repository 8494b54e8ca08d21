/*
 * Sends a request to a URL on its own thread and builds query-string pieces that identify the
 * device. run calls post, which opens the URL, logs each response line and disconnects; any
 * exception is only logged. The static helpers cache the Android id and join name=value pairs with
 * a separator, URL-encoding the values.
 */
package com.velberio.core;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Device extends Thread {
	/**
	 * Created on the thread that constructs this object, so that thread needs a Looper.
	 */
	private Handler mLoadHandler = new Handler();
	private Runnable mLoadCallback = new Runnable() {
		@Override
		public void run() {
		};
	};

	public static final int ACTION_START = 10;
	public static final int ACTION_MY_SEARCH = 11;
	public static final int ACTION_SEARCH = 12;
	public static final int ACTION_MY_ARTICLE = 13;
	public static final int ACTION_SHOW_ABSTRACT = 14;

	private String url;
	/**
	 * Read once per process and shared by every call after that.
	 */
	private static String androidId;

	public Device(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		try {
			post();
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
		mLoadHandler.post(mLoadCallback);
	}

	public void post() throws Exception {
		Log.d(url);
		HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
		uc.setDoInput(true);
		uc.setDoOutput(true);

		InputStream is = uc.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		while (true) {
			String string = reader.readLine();
			if (string == null)
				break;
			Log.d(string);
		}

		uc.disconnect();
	}

	public static String getAndroidId(Context activity) {
		if (androidId == null) {
			androidId = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);
			// Falls back to "1", so callers always get a non-null id.
			if (androidId == null)
				androidId = "1";
		}
		return androidId;
	}

	public static String getDeviceInfo(Context activity) {
		String t = "";
		String dAId = getAndroidId(activity);
		if (!Util.isNull(dAId)) {
			t += add("dAId", dAId);
		}
		return t;
	}

	public static String add(String name, String value) {
		return add(name, value, "&");
	}

	/**
	 * Example: add("q", "a b", "?") gives "?q=a+b"; when Util.isNull(value) holds, only "?q=" is
	 * written.
	 */
	public static String add(String name, String value, String sign) {
		if (Util.isNull(value)) {
			return sign + name + "=";
		} else {
			return sign + name + "=" + URLEncoder.encode(value);
		}
	}

	/**
	 * Like the one-argument form but puts dAct first, so action 12 with id "abc" gives
	 * "&dAct=12&dAId=abc".
	 */
	public static String getDeviceInfo(Context activity, int action) {
		String t = "";
		t += add("dAct", action + "");
		String dAId = getAndroidId(activity);
		if (!Util.isNull(dAId)) {
			t += add("dAId", dAId);
		}
		return t;
	}
}
