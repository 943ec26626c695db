/*
 * Plain stand-in for the Live2D SDK's L2DViewMatrix: the view transform with the screen rectangle
 * it maps onto and the limits of its zoom.
 */
package jp.evvetix.live2d;

public class L2DViewMatrix extends L2DMatrix44 {

	private float screenLeft;
	private float screenRight;
	private float screenBottom;
	private float screenTop;
	/** Zoom and pan limits, as the SDK keeps them; the app never zooms or pans the view. */
	private float maxLeft;
	private float maxRight;
	private float maxBottom;
	private float maxTop;
	private float maxScale;
	private float minScale;

	public void setScreenRect(float left, float right, float bottom, float top) {
		screenLeft = left;
		screenRight = right;
		screenBottom = bottom;
		screenTop = top;
	}

	public void setMaxScreenRect(float left, float right, float bottom, float top) {
		maxLeft = left;
		maxRight = right;
		maxBottom = bottom;
		maxTop = top;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public float getScreenLeft() {
		return screenLeft;
	}

	public float getScreenRight() {
		return screenRight;
	}

	public float getScreenBottom() {
		return screenBottom;
	}

	public float getScreenTop() {
		return screenTop;
	}
}
