/*
 * Stores and reads string values in one private SharedPreferences file named by SP_FILE.
 */
package com.wellaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值 (one preferences file for the app)
 */
public class SharedPreferencesUtils {

	private static final String SP_FILE = "wellaren_sp";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously, so the value is saved when this returns, but it blocks the
		// calling thread while doing so.
		getSp(context).edit().putString(key, value).commit();
	}

	/** null when the key was never saved */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, null);
	}
}
