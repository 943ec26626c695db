package com.elrotix.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder on the external storage; its name is the root set last.
 */
public class SDCard {
	private static String root;

	public static void setRoot(String folderName) {
		root = folderName;
	}

	/**
	 * Makes sure the folder of the current root exists.
	 */
	public static void init(Context context) {
		getProjectCacheFolder();
	}

	/**
	 * The external storage's path, null when there is none.
	 */
	public static String getSDCardRootPath() {
		File directory = Environment.getExternalStorageDirectory();
		if (directory == null) {
			return null;
		}
		return directory.getAbsolutePath();
	}

	/**
	 * The root folder on the external storage, created when missing; null when there is no storage.
	 */
	public static File getProjectCacheFolder() {
		String path = getSDCardRootPath();
		if (path == null) {
			return null;
		}
		File folder = new File(path, root);
		folder.mkdirs();
		return folder;
	}
}
