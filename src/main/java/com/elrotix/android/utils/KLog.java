package com.elrotix.android.utils;

import android.util.Log;

/**
 * Logs under the simple name of the calling class; the messages are joined by " : ".
 */
public class KLog {

	public static void w(Class<?> clazz, String... messages) {
		Log.w(clazz.getSimpleName(), join(messages));
	}

	public static void d(Class<?> clazz, String... messages) {
		Log.d(clazz.getSimpleName(), join(messages));
	}

	private static String join(String[] messages) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				sb.append(" : ");
			}
			sb.append(messages[i]);
		}
		return sb.toString();
	}
}
