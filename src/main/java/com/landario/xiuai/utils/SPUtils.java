/*
 * Reads and writes strings and booleans in one private preferences file named by NAME, opening it
 * through the given context on every call.
 */
package com.landario.xiuai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置: one shared preferences file for the app.
 */
public class SPUtils {
	private static final String NAME = "xiuai";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes on the calling thread before returning, so a read right after sees the
		// value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
