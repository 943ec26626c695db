package com.elrotix.android.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logs under the simple name of the calling class; the messages are joined by " : ".
 */
public class KLog {

	public static void w(Class<?> clazz, String... messages) {
		Log.w(clazz.getSimpleName(), TextUtils.join(" : ", messages));
	}

	public static void d(Class<?> clazz, String... messages) {
		Log.d(clazz.getSimpleName(), TextUtils.join(" : ", messages));
	}
}
