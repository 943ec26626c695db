/*
 * Plain stand-in for the Live2D SDK's L2DMatrix44: a 4x4 matrix in OpenGL's column-major order,
 * with the 2-D transform arithmetic the renderer uses.
 */
package jp.evvetix.live2d;

public class L2DMatrix44 {

	protected float[] tr = new float[16];

	public L2DMatrix44() {
		identity();
	}

	/**
	 * dst = a * b, all column-major; dst may be a or b.
	 */
	protected static void mul(float[] a, float[] b, float[] dst) {
		float[] c = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += a[k * 4 + row] * b[col * 4 + k];
				}
				c[col * 4 + row] = sum;
			}
		}
		System.arraycopy(c, 0, dst, 0, 16);
	}

	public void identity() {
		for (int i = 0; i < 16; i++) {
			tr[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public float[] getArray() {
		return tr;
	}

	/**
	 * Applies a translation after the current transform.
	 */
	public void multTranslate(float shiftX, float shiftY) {
		float[] t = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, shiftX, shiftY, 0, 1 };
		mul(t, tr, tr);
	}

	/**
	 * Applies a scale after the current transform.
	 */
	public void multScale(float scaleX, float scaleY) {
		float[] s = { scaleX, 0, 0, 0, 0, scaleY, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		mul(s, tr, tr);
	}

	public float transformX(float src) {
		return tr[0] * src + tr[12];
	}

	public float transformY(float src) {
		return tr[5] * src + tr[13];
	}

	public float invertTransformX(float src) {
		return (src - tr[12]) / tr[0];
	}

	public float invertTransformY(float src) {
		return (src - tr[13]) / tr[5];
	}
}
