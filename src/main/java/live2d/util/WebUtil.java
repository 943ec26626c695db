package live2d.util;

import com.elrotix.android.KActivity;

import elrotix.wallpaper.live2d.R;

/**
 * Reads the server address (string resource http_address) for Http.
 */
public class WebUtil {

	public static void init() {
		Http.address = KActivity.getInstance().getString(R.string.http_address);
	}
}
