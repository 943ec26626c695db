package com.elrotix.android.utils;

import android.widget.Toast;

import com.elrotix.android.KActivity;

public class ToastUtil {

	/**
	 * Shows String.valueOf(message) as a short toast on the current activity.
	 */
	public static void show(Object message) {
		Toast.makeText(KActivity.getInstance(), String.valueOf(message), Toast.LENGTH_SHORT).show();
	}
}
