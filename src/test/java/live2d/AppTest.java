/*
 * Robolectric tests that start ElrotixActivity, built directly or through TestSupport.startApp,
 * and check what a user sees: texts, list rows, toasts, the sliding menu and the KViewFlipper page
 * stack. Helpers find views by id, and the page stack is found as a child of the sliding menu.
 * Within one test, only the first start behaves as a first run, opening the menu and showing the
 * hint toast.
 */
package live2d;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.views.KViewFlipper;
import com.elrotix.oauths.model.OAuthUser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import elrotix.wallpaper.live2d.R;

import live2d.pages.appmain.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Shown in the log view at start and, on a first run, as the only toast.
	 */
	private static final String HINT = "向右滑动 ,点击标题栏 , 或者使用[菜单按钮] , 都可以打开或者关闭用户菜单";

	private static String text(ElrotixActivity app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	private static SlidingMenu menu(ElrotixActivity app) {
		return app.findViewById(R.id.sliding_menu);
	}

	/**
	 * Scans only the sliding menu's direct children and fails the test when none is a
	 * KViewFlipper.
	 */
	private static KViewFlipper pages(ElrotixActivity app) {
		ViewGroup menu = menu(app);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof KViewFlipper) {
				return (KViewFlipper) menu.getChildAt(i);
			}
		}
		throw new AssertionError("no page stack");
	}

	/**
	 * Only an ACTION_DOWN is sent; the result tells whether the activity consumed the key.
	 */
	private static boolean key(ElrotixActivity app, int code) {
		return app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void startShowsHintThenBuiltInModelsAndOpensMenuOnFirstRunOnly() {
		ElrotixActivity app = Robolectric.buildActivity(ElrotixActivity.class).setup().get();
		assertEquals(HINT, text(app, R.id.log));
		assertNull(app.findViewById(R.id.list_model_list));
		// Advancing the main looper by 1700 ms lets the switch from the hint to the model list
		// run; before that the list view does not exist.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1700));

		assertEquals("自带模型", text(app, R.id.title));
		ListView list = app.findViewById(R.id.list_model_list);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no recycled view, and its name is read
			// from list_project_name.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.list_project_name)).getText().toString());
		}
		assertEquals(Set.of("SHIZUKU", "AYASE", "AOI", "Epsilon", "hibiki", "mirai1", "mirai2"), names);
		// The set proves the names and the count rules out duplicates: seven rows, seven distinct
		// names.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("1.0", text(app, R.id.current_app_version));
		assertTrue(menu(app).isMenuShowing());
		assertEquals(HINT, ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// The table has a column per stored field: no zipfile (ignored), ID the primary key.
		SQLiteDatabase db = app.openOrCreateDatabase(app.getPackageName(), Context.MODE_PRIVATE, null);
		Map<String, String> columns = new HashMap<String, String>();
		// table_info gives one row per column, with index 1 the name, 2 the declared type and 5
		// the primary-key flag, so ID reads "INTEGER PK".
		Cursor c = db.rawQuery("PRAGMA table_info(DownloadProject)", null);
		while (c.moveToNext()) {
			columns.put(c.getString(1), c.getString(2) + (c.getInt(5) == 1 ? " PK" : ""));
		}
		c.close();
		assertEquals("INTEGER PK", columns.get("ID"));
		assertEquals("TEXT", columns.get("project_name"));
		assertEquals("INTEGER", columns.get("project_uploader_id"));
		assertFalse(columns.containsKey("zipfile"));
		assertEquals(11, columns.size());

		// A second start in the same test is not a first run, so the menu stays closed and the
		// toast count stays at 1.
		ElrotixActivity again = TestSupport.startApp();
		assertFalse(menu(again).isMenuShowing());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void menuKeyAndMenuButtonToggleTheMenuAndBackClosesPopsThenExitsOnSecondPress() {
		ElrotixActivity app = TestSupport.startApp();
		SlidingMenu menu = menu(app);
		KViewFlipper pages = pages(app);
		assertTrue(menu.isMenuShowing());
		// With the menu open, back is consumed and only closes the menu.
		assertTrue(key(app, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isMenuShowing());
		key(app, KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isMenuShowing());
		key(app, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isMenuShowing());
		// The title-bar menu button toggles the menu the same way the menu key does.
		app.findViewById(R.id.menu).performClick();
		assertTrue(menu.isMenuShowing());
		app.findViewById(R.id.menu).performClick();
		assertFalse(menu.isMenuShowing());

		// An array cell lets the anonymous listener count its calls.
		final int[] backs = { 0 };
		MainPage.setOnBackListener(new KViewFlipper.OnBackListener() {
			@Override
			public void onBack() {
				backs[0]++;
			}
		});
		View root = pages.getCurrentView();
		// The folder menu item pushes a second page onto the stack.
		app.findViewById(R.id.menu_folder).performClick();
		assertEquals(2, pages.getChildCount());
		assertTrue(pages.getCurrentView() != root);
		// With the menu closed, back pops the pushed page, and the listener fires exactly once.
		key(app, KeyEvent.KEYCODE_BACK);
		assertEquals(1, pages.getChildCount());
		assertEquals(root, pages.getCurrentView());
		assertEquals(1, backs[0]);
		// the root page is never popped
		MainPage.back();
		assertEquals(1, pages.getChildCount());
		assertEquals(1, backs[0]);

		ShadowToast.reset();
		// With only the root page left, the first back shows a warning toast and the second back
		// finishes the activity.
		key(app, KeyEvent.KEYCODE_BACK);
		assertFalse(app.isFinishing());
		assertEquals("再次点击 , 关闭应用", ShadowToast.getTextOfLatestToast());
		key(app, KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}

	@Test
	public void onlineAndMyUploadsSetTitleAndToast() {
		ElrotixActivity app = TestSupport.startApp();
		ListView list = app.findViewById(R.id.list_model_list);
		app.findViewById(R.id.menu_http).performClick();
		assertEquals("在线模型", text(app, R.id.title));
		// The server is treated as closed, so the online page shows this toast and has no rows;
		// switching back to the built-in page restores seven rows.
		assertEquals("服务器问题 , 网络模型服务已经关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		ShadowToast.reset();
		app.findViewById(R.id.menu_private).performClick();
		assertEquals("我的上传", text(app, R.id.title));
		assertEquals("服务器问题 , 网络模型服务已经关闭", ShadowToast.getTextOfLatestToast());
		app.findViewById(R.id.menu_asset).performClick();
		assertEquals("自带模型", text(app, R.id.title));
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void shareButtonCopiesTheDownloadLink() {
		ElrotixActivity app = TestSupport.startApp();
		app.findViewById(R.id.share_download_link_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://downloads.example/live2d-wallpaper.apk",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("下载地址已经复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedObjectLoadsBackAndAnUnsavedOneIsNull() {
		TestSupport.startApp();
		// Nothing has been saved yet, so the load gives null rather than an empty object.
		assertNull(KActivity.load(OAuthUser.class));
		OAuthUser user = new OAuthUser();
		user.ID = 42;
		user.nickname = "名字";
		user.platform = "qq";
		KActivity.save(user);
		OAuthUser loaded = KActivity.load(OAuthUser.class);
		assertEquals(42, loaded.ID);
		assertEquals("名字", loaded.nickname);
		assertEquals("qq", loaded.platform);
		// avatar was never set, so it loads back as null.
		assertNull(loaded.avatar);
	}

	@Test
	public void exceptionOfALinkedMethodReachesTheClicker() {
		TestSupport.startApp();
		// initView inflates the layout and binds the private method to the view with that id
		// through KLink.
		View view = KActivity.initView(new Object() {
			@KLink(id = R.id.load_more_clickbale_view)
			private void onClick() throws Exception {
				throw new Exception("broken");
			}
		}, R.layout.load_more_layout);
		try {
			// The checked exception reaches the clicker wrapped in a RuntimeException, with the
			// original as its cause.
			view.performClick();
			fail();
		} catch (RuntimeException e) {
			assertEquals("broken", e.getCause().getMessage());
		}
	}
}
