/*
 * Plain stand-in for the Live2D sample's SimpleImage (a textured rectangle, the background): it
 * decodes the stream into a Bitmap as the sample does before making its texture, and draws nothing.
 */
package jp.evvetix.utils.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class SimpleImage {

	private Bitmap bitmap;

	public SimpleImage(GL10 gl, InputStream in) {
		bitmap = BitmapFactory.decodeStream(in);
	}

	/** Where the image would be drawn, in view coordinates; nothing is drawn. */
	public void setDrawRect(float left, float right, float bottom, float top) {
	}

	/** Which part of the texture would be drawn; nothing is drawn. */
	public void setUVRect(float left, float right, float bottom, float top) {
	}

	public void draw(GL10 gl) {
	}

	public void release(GL10 gl) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
