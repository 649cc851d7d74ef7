/*
 * Reads and writes strings in the app's default shared preferences; a missing key reads as an
 * empty string, and commit writes synchronously.
 */
package com.telratix.android.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

}
