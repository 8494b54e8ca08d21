/*
 * Debug logging helpers whose overloads all format their input and route it through d(String). dF
 * prefixes a formatted timestamp, and logContent adds the length and shortens long content.
 */
package com.velberio.core;

import java.util.Date;

public class Log {
	public final static boolean IS_DEBUG = false; 

	public static void d(String str) {
		if (Util.isNull(str))
			return;
	}

	public static void d(int i) {
		d(String.valueOf(i));
	}

	public static void d(Exception e) {
		if (e == null) {
			d("null");
		} else {
			d("Error: " + e.getMessage());
		}
	}

	public static void dF(String str) {
		d(Util.formatDate(new Date()) + " " + str);
	}

	public static void logContent(String content) {
		if (content == null) {
			d(content);
		} else if (content.length() < 50) {
			d(content.length() + ": " + content);
		} else {
			// Content of 50 characters or more is cut to its first 48: a 120-character string logs
			// as "120: " plus 48 characters and "... ".
			d(content.length() + ": " + content.substring(0, 48) + "... ");
		}
	}

}
