/*
 * Declares a static save method that takes an activity and a string and returns without acting on
 * them.
 */
package com.velberio.core;

import android.app.Activity;

public class ExceptionPost {
	public static void save(Activity activity, String data) {
	}
}
