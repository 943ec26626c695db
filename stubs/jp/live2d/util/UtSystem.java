/*
 * Plain stand-in for the Live2D SDK's jp.live2d.util.UtSystem: only the clock the app reads.
 */
package jp.live2d.util;

import android.os.SystemClock;

public class UtSystem {

	/**
	 * Milliseconds of the device's uptime clock, the time base of motions and sensor smoothing.
	 */
	public static long getUserTimeMSec() {
		return SystemClock.uptimeMillis();
	}
}
