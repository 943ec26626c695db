/*
 * Runs the app under Robolectric and prints what it shows instead of asserting anything. The
 * activity's visible texts are printed after the start and again after a menu key press. Then a
 * wallpaper engine from a freshly built service draws one frame, and every message logged under
 * the LAppModel tag is printed.
 */
package live2d;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start in its host, Robolectric: the stand-in server, ElrotixActivity (setup, then 1.7 s
 * of main looper), then the wallpaper service's engine drawing one frame. Prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server comes up before the activity, so it is already listening while the app
		// starts.
		TestSupport.server();
		ElrotixActivity activity = TestSupport.startApp();
		System.out.println("== screen after start (the first run opens the menu)");
		print(activity.getWindow().getDecorView());
		// The key goes straight to onKeyDown, and idling lets the resulting page change land
		// before the second print.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(getMainLooper()).idle();
		System.out.println("== screen after the menu key");
		print(activity.getWindow().getDecorView());

		ElrotixWallpaperService service = Robolectric.buildService(ElrotixWallpaperService.class).create().get();
		GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		System.out.println("== wallpaper engine");
		// This prints all LAppModel entries logged so far, including those from the activity
		// above, not only the engine's.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LAppModel")) {
			System.out.println(item.msg);
		}
	}

	/**
	 * The texts of the shown views, with the rows of lists.
	 */
	private static void print(View view) {
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// AdapterView is tested before ViewGroup because it is one; its rows are built from the
		// adapter with no view to reuse, so rows that are not laid out are printed too.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("-- row " + i);
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
