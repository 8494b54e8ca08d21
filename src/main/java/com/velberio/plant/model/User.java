package com.velberio.plant.model;

import android.app.Activity;

import com.velberio.core.Device;
import com.velberio.core.Util;

/**
 * Who is asking the server: the device, by its Android id. Groups, notes, photos and locations
 * are kept per user.
 */
public class User {

	private final String id;

	private User(String id) {
		this.id = id;
	}

	public static User getUser(Activity activity) {
		return new User(Device.getAndroidId(activity));
	}

	/**
	 * The user's part of a request, e.g. "userId=abc123".
	 */
	public String getParameterString() {
		return Util.add("userId", id, "");
	}
}
