/*
 * Every read and write opens the same private preferences file by name, so a value stored through
 * one Context is read back by key through any other Context of the app.
 */
package com.quadavik.spinimation.sharedprfs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the settings and the signed-in user as strings in the app's shared preferences.
 */
public class SharedUserPrefs {
	private static final String PREFS_NAME = "SpinimationPrefs";

	/** Returns the stored value, or null when nothing was stored under the key. */
	public static String getSharedPrefData(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setDataInSharedPrefrence(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes before it returns, so a read straight after sees the value; its boolean
		// result is not checked.
		editor.commit();
	}
}
