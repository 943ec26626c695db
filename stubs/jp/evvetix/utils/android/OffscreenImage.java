/*
 * Plain stand-in for the Live2D sample's OffscreenImage (the off-screen frame buffer the model is
 * drawn into). Nothing is drawn here, so there is no frame buffer to make or free.
 */
package jp.evvetix.utils.android;

import javax.microedition.khronos.opengles.GL10;

public class OffscreenImage {

	public static void createFrameBuffer(GL10 gl, int width, int height, int fbo) {
	}

	public static void releaseFrameBuffer(GL10 gl) {
	}
}
