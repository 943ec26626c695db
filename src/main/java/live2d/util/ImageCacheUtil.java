package live2d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.elrotix.android.utils.KLog;
import com.elrotix.util.file.FileUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image given by its address in an ImageView: "Assets://name" is an asset, "http..." is
 * downloaded off the main thread and set on it, anything else is a file path. Decoded bitmaps are
 * cached by address; a null address, or one that cannot be read, leaves the view as it is.
 */
public class ImageCacheUtil {

	private static final String ASSETS = "Assets://";
	/** Longest side of an icon (a user's avatar), in pixels. */
	private static final int ICON_SIZE = 96;

	private static Context context;
	private static Handler handler;
	private static final ExecutorService downloader = Executors.newSingleThreadExecutor();
	/** Sized in kilobytes: an eighth of the memory the app may use. */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public static void init(Context context) {
		ImageCacheUtil.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	public static void display(String address, ImageView view) {
		show(address, view, 0);
	}

	/** Like display, scaled down to icon size. */
	public static void displayICON(String address, ImageView view) {
		show(address, view, ICON_SIZE);
	}

	private static void show(final String address, final ImageView view, final int size) {
		if (address == null) {
			return;
		}
		final String key = size + ":" + address;
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (address.startsWith("http")) {
			downloader.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = load(address, size);
					handler.post(new Runnable() {
						@Override
						public void run() {
							set(key, bitmap, view);
						}
					});
				}
			});
		} else {
			set(key, load(address, size), view);
		}
	}

	private static void set(String key, Bitmap bitmap, ImageView view) {
		if (bitmap != null) {
			cache.put(key, bitmap);
			view.setImageBitmap(bitmap);
		}
	}

	/** The decoded image, null when it cannot be read or decoded. */
	private static Bitmap load(String address, int size) {
		try {
			byte[] buf = FileUtil.getBytes(open(address));
			Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			if (bitmap != null && size > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > size) {
				float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (Exception e) {
			KLog.w(ImageCacheUtil.class, "load", address, String.valueOf(e));
			return null;
		}
	}

	private static InputStream open(String address) throws Exception {
		if (address.startsWith(ASSETS)) {
			return context.getAssets().open(address.substring(ASSETS.length()));
		} else if (address.startsWith("http")) {
			return new URL(address).openStream();
		}
		return new FileInputStream(address);
	}
}
