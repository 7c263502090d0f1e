/*
 * Reads and writes string and boolean settings in the preference file "zhb_pref", always through
 * the Context passed in. It is separate from CookieUtil's file, so CookieUtil's clearCookie and
 * clearCache leave these keys in place.
 */
package com.dorralia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key-value settings kept in one preference file, so they survive a restart. A missing
 * string reads as "" and a missing flag as false.
 */
public class PrefUtil {
	private static final String PREF_NAME = "zhb_pref";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit returns only after the value is stored, so a read straight after sees it. It
		// blocks the calling thread while it writes.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void removeToken(Context context, String key) {
		// Removes any key, not only tokens; reading it afterwards gives the default "" or false.
		getPreferences(context).edit().remove(key).commit();
	}
}
