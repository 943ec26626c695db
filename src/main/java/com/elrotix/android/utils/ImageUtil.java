package com.elrotix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrotix.android.KActivity;

import java.io.File;

/**
 * Picks an image with the system picker; KActivity hands its activity results here, and the
 * picked image goes to the listener as a file.
 */
public class ImageUtil {

	public interface ImageUtilListener {
		void onSelected(int requestCode, Uri uri, File file);

		void onCrop(Uri uri, Bitmap bitmap);
	}

	private static final int REQUEST_SELECT_IMAGE = 0x1301;

	private static ImageUtilListener listener;

	public static void setListener(ImageUtilListener imageUtilListener) {
		listener = imageUtilListener;
	}

	public static void selectedImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}

	/**
	 * A picked image (RESULT_OK of selectedImage's request) goes to the listener with its file:
	 * the path of a file:// Uri, or the MediaStore DATA column of a content:// one (null when the
	 * store has no path for it).
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SELECT_IMAGE || resultCode != Activity.RESULT_OK || data == null || listener == null) {
			return;
		}
		Uri uri = data.getData();
		listener.onSelected(requestCode, uri, getFile(uri));
	}

	private static File getFile(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = null;
		Cursor cursor = KActivity.getInstance().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? null : new File(path);
	}
}
