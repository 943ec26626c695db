package com.elrotix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value settings kept in the app's SharedPreferences, one store shared by the activity
 * and the wallpaper service.
 */
public class RMS {
	private static final String NAME = "RMS";

	private static Context context;

	/**
	 * Keeps the application context for getBoolean(String) and save(String, boolean).
	 */
	public static void init(Context context) {
		RMS.context = context.getApplicationContext();
	}

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key was never saved.
	 */
	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	/**
	 * False when the key was never saved.
	 */
	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}

	public static void save(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static void save(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		return getBoolean(context, key);
	}

	public static void save(String key, boolean value) {
		save(context, key, value);
	}
}
