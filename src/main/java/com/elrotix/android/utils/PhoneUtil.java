/*
 * Reads the app's versionName from the package manager through the current KActivity.
 */
package com.elrotix.android.utils;

import android.content.pm.PackageManager;

import com.elrotix.android.KActivity;

public class PhoneUtil {

	/**
	 * The versionName of the app's package.
	 */
	public static String getVersionName() throws PackageManager.NameNotFoundException {
		// Needs a KActivity whose onCreate has already run, since that sets the instance.
		KActivity activity = KActivity.getInstance();
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	}
}
