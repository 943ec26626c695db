package com.elrotix.android.utils;

import com.elrotix.android.KActivity;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

	/**
	 * Opens an asset of the app by its path; the caller closes it.
	 */
	public static InputStream get(String path) throws IOException {
		return KActivity.getInstance().getAssets().open(path);
	}
}
