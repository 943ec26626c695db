package live2d;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import elrotix.wallpaper.live2d.R;

import live2d.server.StubServer;

/**
 * Shared by the tests: the stand-in server, the wait for answers on the main looper, and the start.
 */
public final class TestSupport {
	private static StubServer server;

	/**
	 * Started once, on the port of the http_address setting.
	 */
	public static StubServer server() throws Exception {
		if (server == null) {
			String address = RuntimeEnvironment.getApplication().getString(R.string.http_address);
			server = StubServer.start(URI.create(address).getPort());
		}
		return server;
	}

	/**
	 * Runs the main looper until done holds; fails after 10 s.
	 */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The app as a person starts it: the logo page, then after 1.7 s the main page.
	 */
	public static ElrotixActivity startApp() {
		ElrotixActivity activity = Robolectric.buildActivity(ElrotixActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1700));
		return activity;
	}

	/**
	 * The first view of that type in the tree, null when there is none.
	 */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
