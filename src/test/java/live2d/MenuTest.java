/*
 * Checks menu-driven screens under Robolectric: the file browser opened from the folder menu, the
 * buttons that open web pages, the sign-in prompt shown before uploading, and DialogUtil's
 * progress dialogs, which are keyed by an object. The helpers rows and pick read and click the
 * rows of the ListView inside a FileBrowser by their displayed text, so they need the adapter's
 * views to be TextViews. Steps after a click idle the main Looper so that posted work runs before
 * the assertions.
 */
package live2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.FileBrowser;
import com.elrotix.android.utils.SDCard;
import com.elrotix.android.utils.WebActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elrotix.wallpaper.live2d.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menuFolderOpensModelFromSdCard() throws Exception {
		ElrotixActivity activity = TestSupport.startApp();
		// Builds a tree on the SD card root: a folder holding a model file and a non-model file,
		// plus a loose text file at the root.
		File root = new File(SDCard.getSDCardRootPath());
		File folder = new File(root, "models");
		folder.mkdirs();
		Files.write(new File(folder, "model.json").toPath(), "{}".getBytes());
		Files.write(new File(folder, "readme.txt").toPath(), "x".getBytes());
		Files.write(new File(root, "notes.txt").toPath(), "x".getBytes());

		activity.findViewById(R.id.menu_folder).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FileBrowser browser = TestSupport.find(activity.getWindow().getDecorView(), FileBrowser.class);
		List<String> rows = rows(browser);
		// At the root the browser lists a parent row first and then only folders, each with a
		// trailing slash, so notes.txt is hidden.
		assertEquals("..", rows.get(0));
		assertTrue(rows.contains("models/"));
		for (String row : rows.subList(1, rows.size())) {
			assertTrue(row, row.endsWith("/"));
		}

		pick(browser, "models/");
		// Inside the folder only the .json file is listed; readme.txt is filtered out.
		assertEquals(List.of("..", "model.json"), rows(browser));
		pick(browser, "model.json");
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing a model closes the browser and loads the file, whose name the model_name view
		// then shows.
		assertNull(TestSupport.find(activity.getWindow().getDecorView(), FileBrowser.class));
		assertEquals("model.json", ((TextView) activity.findViewById(R.id.model_name)).getText().toString());
	}

	@Test
	public void webPageButtonsStartWebActivity() {
		ElrotixActivity activity = TestSupport.startApp();
		// Each of these buttons is expected to start WebActivity with its page passed in the "url"
		// extra.
		activity.findViewById(R.id.app_update_trello).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://blog.example/live2d", intent.getStringExtra("url"));

		activity.findViewById(R.id.upload_condition_rule_action).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://tieba.baidu.com/f?kw=live2d", intent.getStringExtra("url"));
		// Starting WebActivity with that same intent should load the extra's URL into its WebView.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView webView = TestSupport.find(web.getWindow().getDecorView(), WebView.class);
		assertEquals("http://tieba.baidu.com/f?kw=live2d", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void uploadWithoutUserAsksToSignIn() {
		ElrotixActivity activity = TestSupport.startApp();
		// With no saved user, the upload button shows a dialog and does not open the upload page,
		// so that page's btn_selected_zip view is absent.
		activity.findViewById(R.id.go_upload_model_action).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("需要先登陆", shadowOf(dialog).getTitle().toString());
		assertNull(activity.findViewById(R.id.btn_selected_zip));
	}

	/** The rules ProjectList's download and list paging rely on. */
	@Test
	public void keyedProgressDialogs() {
		TestSupport.startApp();
		// Dialogs are keyed by any object; a and b are two distinct keys.
		Object a = new Object(), b = new Object();
		DialogUtil.showIndeterminateProgressDialog(a, "系统", "1");
		Dialog first = ShadowDialog.getLatestDialog();
		// Showing a second dialog under the same key dismisses the earlier one.
		DialogUtil.showIndeterminateProgressDialog(a, "系统", "2");
		ProgressDialog pa = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());

		// 512 of 2048 is 25 percent, and setting the progress also takes the dialog out of
		// indeterminate mode.
		DialogUtil.setProgressDialog(a, 512, 2048);
		assertFalse(pa.isIndeterminate());
		assertEquals(25, pa.getProgress());

		DialogUtil.showProgressDialog(b, "系统", "3");
		Dialog pb = ShadowDialog.getLatestDialog();
		// Cancelling by key closes only that key's dialog; b's dialog stays up.
		DialogUtil.cancel(a);
		assertFalse(pa.isShowing());
		assertTrue(pb.isShowing());

		// A message dialog under key b replaces b's progress dialog.
		DialogUtil.showDialog(b, "系统错误", "boom");
		assertFalse(pb.isShowing());
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("boom", shadowOf(message).getMessage().toString());
		// The no-argument cancel leaves the message dialog showing.
		DialogUtil.cancel();
		assertTrue(message.isShowing());
	}

	/**
	 * Renders each adapter position through getView and reads its text; a row view that is not a
	 * TextView would fail the cast.
	 */
	private static List<String> rows(FileBrowser browser) {
		ListView list = TestSupport.find(browser, ListView.class);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private static void pick(FileBrowser browser, String row) {
		ListView list = TestSupport.find(browser, ListView.class);
		// The row must be present, because indexOf returns -1 for a missing row and that value
		// would be passed on as the click position.
		int position = rows(browser).indexOf(row);
		list.performItemClick(null, position, position);
	}
}
