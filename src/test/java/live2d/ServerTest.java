/*
 * Runs end-to-end tests of the app's server features against the StubServer from TestSupport,
 * whose users, projects, comments and update fields each test seeds directly and inspects
 * afterwards. The UI helpers click a view or a dialog's OK button and then idle the main Looper,
 * so that posted work finishes before the next step. Server replies arrive asynchronously, so
 * results are awaited with TestSupport.waitUntil rather than read straight after the action. Each
 * test uses its own ID range (9101, 9201, 9301, 9400 and up) so that seeded records of different
 * tests stay apart.
 */
package live2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.FileBrowser;
import com.elrotix.android.utils.HttpUtil;
import com.elrotix.android.utils.SDCard;
import com.elrotix.oauths.model.OAuthUser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elrotix.wallpaper.live2d.R;

import live2d.http.models.ApplicationUpdate;
import live2d.http.models.Comment;
import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.models.Live2dProject;
import live2d.pages.appmain.MainPage;
import live2d.pages.comments.CommentList;
import live2d.pages.models.ProjectList;
import live2d.pages.upload.ProjectEditor;
import live2d.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * Registers a user on the stub server so that sign-in, comment and remove requests can resolve
	 * its ID; the returned object can also be saved as the local user.
	 */
	private static OAuthUser user(StubServer server, int ID, String name) {
		OAuthUser user = new OAuthUser();
		user.ID = ID;
		user.platform = "qq";
		user.openID = name;
		user.nickname = name;
		server.users.add(user);
		return user;
	}

	/**
	 * Fills only the ID, name and uploader ID; callers add the project to server.projects
	 * themselves when the server must know it.
	 */
	private static Live2dProject project(int ID, String name, int uploader) {
		Live2dProject project = new Live2dProject();
		project.ID = ID;
		project.project_name = name;
		project.project_uploader_id = uploader;
		return project;
	}

	/** Pushes an online ProjectList page and asks the server for its first page. */
	private static ListView loadOnline() {
		ProjectList online = new ProjectList();
		View page = KActivity.initView(online);
		// The page is shown before its menu_http view is clicked, and onLoadMore is then called
		// directly to request the first page.
		MainPage.showNext(page);
		page.findViewById(R.id.menu_http).performClick();
		online.onLoadMore();
		return page.findViewById(R.id.list_model_list);
	}

	/** Picks a file of the SD card root in the file browser shown. */
	private static void pick(ElrotixActivity app, File file) {
		ListView list = TestSupport.find(TestSupport.find(app.getWindow().getDecorView(), FileBrowser.class), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by adapter item, which must equal the File itself, not by display
			// text; if the file is absent, nothing is clicked.
			if (file.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(ElrotixActivity app, int id) {
		app.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts right after the click with no wait, so each refusal toast must be shown before the
	 * click returns, ahead of any server request.
	 */
	private static void upload(ElrotixActivity app, String refusal) {
		click(app, R.id.btn_upload_project);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	private static void type(ElrotixActivity app, int id, String text) {
		((EditText) app.findViewById(id)).setText(text);
	}

	@Test
	public void updateCheckShowsNewerVersionAndToastsCurrentOne() throws Exception {
		StubServer server = TestSupport.server();
		ElrotixActivity app = TestSupport.startApp();
		// Raising versonCode to 2 makes the server offer an update; the finally block restores 1
		// and clears the notes, so the second check sees no newer version.
		server.update.versonCode = 2;
		server.update.title = "2.0";
		server.update.downloadPath = "http://localhost:8765/live2d/files/app.apk";
		server.update.informations.add(new ApplicationUpdate.Information("faster"));
		try {
			click(app, R.id.current_app_name_action);
			// The update check answers asynchronously, so the test waits for its dialog before
			// reading the title and message.
			TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("2.0", shadowOf(dialog).getTitle().toString());
			assertTrue(shadowOf((AlertDialog) dialog).getMessage().toString().contains("faster"));
			// Confirming the dialog should open the download path with an ACTION_VIEW intent.
			clickOk();
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(server.update.downloadPath, intent.getDataString());
		} finally {
			server.update.versonCode = 1;
			server.update.informations.clear();
		}
		click(app, R.id.current_app_name_action);
		TestSupport.waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadRefusesEachMissingFieldThenSendsRecordLogoAndZip() throws Exception {
		StubServer server = TestSupport.server();
		// Cleared first so that the assertion below can count exactly one stored project.
		server.projects.clear();
		ElrotixActivity app = TestSupport.startApp();
		OAuthUser me = user(server, 9101, "uploader");
		// A locally saved user counts as signed in for the upload page.
		KActivity.save(me);
		File root = new File(SDCard.getSDCardRootPath());
		File zip = new File(root, "pack.zip");
		// A zip with one model json entry; its inner path m/t.model.json is what the server should
		// later receive as model_json.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("m/t.model.json"));
			out.write("{\"model\":\"t.moc\",\"textures\":[]}".getBytes());
		}
		File logo = new File(root, "logo.png");
		Files.write(logo.toPath(), new byte[] { 1, 2, 3 });

		click(app, R.id.go_upload_model_action);
		// Each later step supplies one missing or invalid field, so the refusal toasts must come
		// in this order of checks.
		upload(app, "上传的数据包 必须选择");
		click(app, R.id.btn_selected_zip);
		pick(app, zip);
		upload(app, "运行的模型 必须选择");
		click(app, R.id.btn_selected_model);
		// Picks the first model found in the zip from the selection dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		upload(app, "上传模型 必须已经经过测试");
		// Testing opens the viewer; MainPage.back returns to the editor, and idling for 1.1
		// seconds lets delayed work run before the next check.
		click(app, R.id.btn_test_project);
		MainPage.back();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		upload(app, "项目名称必须设置");
		type(app, R.id.project_name, "a");
		upload(app, "项目名称必须大于2个字");
		// 33 characters are one over the 32 limit; the single "a" above is below the minimum.
		type(app, R.id.project_name, "n".repeat(33));
		upload(app, "项目名称必须小于32个字");
		type(app, R.id.project_name, "Pack");
		upload(app, "列表的展示图片必须设置");
		click(app, R.id.project_image);
		pick(app, logo);
		type(app, R.id.project_version, "v".repeat(33));
		upload(app, "项目版本必须小于32个字");
		type(app, R.id.project_version, "1.0");
		// 257 characters are over the limit for the info field.
		type(app, R.id.project_info, "i".repeat(257));
		upload(app, "项目说明必须小于128个字");
		type(app, R.id.project_info, "info");

		// A valid form asks for confirmation; after OK, a progress dialog checks cb_upload_zip
		// once the zip, the last step, has been sent.
		click(app, R.id.btn_upload_project);
		clickOk();
		CheckBox zipDone = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cb_upload_zip);
		TestSupport.waitUntil(zipDone::isChecked);

		assertEquals(1, server.projects.size());
		Live2dProject sent = server.projects.get(0);
		assertEquals("Pack", sent.project_name);
		assertEquals("m/t.model.json", sent.model_json);
		assertEquals("uploader", sent.project_uploader);
		assertEquals(me.ID, sent.project_uploader_id);
		// The logo is read back from the URL the server stored, which shows the bytes 1, 2, 3
		// arrived unchanged.
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(sent.project_logo));

		// uploading again updates the same project; a zip that is gone fails the last step
		zip.delete();
		click(app, R.id.btn_upload_project);
		clickOk();
		TextView progress = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_prgress);
		TestSupport.waitUntil(() -> "上传数据包失败".equals(progress.getText().toString()));
		// With the zip deleted, the zip box stays unchecked and the progress text reports the
		// failure.
		assertFalse(((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cb_upload_zip)).isChecked());
		assertEquals(1, server.projects.size());

		// the online list shows it; opening it downloads the zip and unpacks it for the viewer
		ListView list = loadOnline();
		// Only the uploaded project exists, so the first page has exactly one row and no load-more
		// row.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		Live2dProject row = (Live2dProject) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		TestSupport.waitUntil(() -> app.findViewById(R.id.model_name) != null);
		assertEquals("Pack", ((TextView) app.findViewById(R.id.model_name)).getText().toString());
		// Opening the project unpacks it into its folder, keeping the zip's inner path.
		assertTrue(new File(row.getFolder(), "m/t.model.json").exists());
	}

	@Test
	public void removeRefusesSomeoneElsesProjectAndRemovesOwnOne() throws Exception {
		StubServer server = TestSupport.server();
		ElrotixActivity app = TestSupport.startApp();
		OAuthUser me = user(server, 9201, "me");
		user(server, 9202, "other");
		server.projects.add(project(9211, "theirs", 9202));
		server.projects.add(project(9212, "mine", 9201));
		KActivity.save(me);

		// The editor gets a project owned by user 9202, while the saved user is 9201, so the
		// server refuses the removal.
		MainPage.showNext(new ProjectEditor(project(9211, "theirs", 9202), true));
		click(app, R.id.btn_remove);
		clickOk();
		// The server's reason text is appended to the refusal toast.
		TestSupport.waitUntil(() -> "项目删除失败 : not your project".equals(ShadowToast.getTextOfLatestToast()));
		MainPage.back();
		MainPage.showNext(new ProjectEditor(project(9212, "mine", 9201), true));
		click(app, R.id.btn_remove);
		clickOk();
		TestSupport.waitUntil(() -> "项目删除完成 , 请刷新列表...".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful removal the editor page is closed, so its remove button is gone.
		assertNull(app.findViewById(R.id.btn_remove));
		List<String> left = new ArrayList<String>();
		for (Live2dProject project : server.projects) {
			left.add(project.project_name);
		}
		assertTrue(left.contains("theirs"));
		assertFalse(left.contains("mine"));
	}

	@Test
	public void commentListShowsServerCommentsAndSendsOneAfterItsRefusals() throws Exception {
		StubServer server = TestSupport.server();
		ElrotixActivity app = TestSupport.startApp();
		OAuthUser uploader = user(server, 9301, "author");
		OAuthUser reader = user(server, 9302, "reader");
		server.projects.add(project(9311, "talked", uploader.ID));
		List<Comment> stored = new ArrayList<Comment>();
		for (OAuthUser user : new OAuthUser[] { uploader, reader }) {
			Comment comment = new Comment();
			comment.text = "by " + user.nickname;
			comment.user = user;
			stored.add(comment);
		}
		server.comments.put(9311, stored);

		// A blank Live2dProject has no server ID: loading its comments fails with the server's
		// "unknown project" reason, and sending is refused locally.
		MainPage.showNext(new CommentList(new Live2dProject()));
		TestSupport.waitUntil(() -> "发送失败 : unknown project".equals(ShadowToast.getTextOfLatestToast()));
		type(app, R.id.comment_edit_text, "hi");
		click(app, R.id.send_comment_button);
		assertEquals("本地模型是不能评论的...", ShadowToast.getTextOfLatestToast());
		MainPage.back();

		MainPage.showNext(new CommentList(project(9311, "talked", uploader.ID)));
		ListView list = app.findViewById(R.id.comment_list);
		// The two seeded comments are listed in order, the uploader's first.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("author", ((TextView) first.findViewById(R.id.user_shortcut_name)).getText().toString());
		assertEquals("by author", ((TextView) first.findViewById(R.id.comment_text)).getText().toString());

		// Length checks: an empty text is refused, and 201 characters are one over the 200 limit.
		type(app, R.id.comment_edit_text, "");
		click(app, R.id.send_comment_button);
		assertEquals("输入长度要求大于 1", ShadowToast.getTextOfLatestToast());
		type(app, R.id.comment_edit_text, "x".repeat(201));
		click(app, R.id.send_comment_button);
		assertEquals("输入长度要求小于 200", ShadowToast.getTextOfLatestToast());
		type(app, R.id.comment_edit_text, "hello");
		click(app, R.id.send_comment_button);
		// The text is valid, but no user has been saved in this test, so sending is refused
		// without a request.
		assertEquals("匿名 差评 神马的是不允许的~", ShadowToast.getTextOfLatestToast());
		OAuthUser stranger = new OAuthUser();
		stranger.ID = 9399;
		// A user the server does not know passes the local check but is rejected by the server.
		KActivity.save(stranger);
		click(app, R.id.send_comment_button);
		TestSupport.waitUntil(() -> "信息发送失败 : unknown user".equals(ShadowToast.getTextOfLatestToast()));

		KActivity.save(reader);
		click(app, R.id.send_comment_button);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("信息已发送", ShadowToast.getTextOfLatestToast());
		// The new comment is stored at the front of the server's list, ahead of the two seeded
		// ones.
		Comment sent = server.comments.get(9311).get(0);
		assertEquals("hello", sent.text);
		assertEquals(reader.ID, sent.user.ID);
		assertNotNull(sent.time);
	}

	@Test
	public void loadMoreAddsTheLoadMoreRowAfterAFullPageThenTheNextPage() throws Exception {
		StubServer server = TestSupport.server();
		server.projects.clear();
		// 35 projects make one full page of 30 plus 5 more.
		for (int i = 0; i < 35; i++) {
			server.projects.add(project(9400 + i, "p" + i, 1));
		}
		TestSupport.startApp();
		ListView list = loadOnline();
		// A full page of 30 adds a 31st load-more row at position 30.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 31);
		assertNotNull(list.getAdapter().getView(30, null, list).findViewById(R.id.load_more_clickbale_view));
		list.performItemClick(null, 30, 30);
		// Clicking that row fetches the next page; its 5 rows replace the load-more row, giving 30
		// + 5 = 35, and no new load-more row follows the short page.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 35);
		assertEquals("p34", ((Live2dProject) list.getAdapter().getItem(34)).project_name);
	}

	@Test
	public void errorCodeAndFailureReachTheirCallbacksAfterTheProgressDialogCloses() throws Exception {
		TestSupport.startApp();
		// Port 0 lets the OS pick a free port; every request is answered with status 500 and no
		// body.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		List<Object> got = new ArrayList<Object>();
		HttpUtil.OnResultListener.OnResponseListener<Response> listener = new HttpUtil.OnResultListener.OnResponseListener<Response>() {
			@Override
			public void onResult(Response response) {
				got.add(response);
			}

			@Override
			public void onErrorCode(int code) {
				got.add(code);
			}

			@Override
			public void onException(Exception e) {
				got.add(e);
			}
		};
		try {
			String address = "http://localhost:" + failing.getAddress().getPort() + "/live2d/list";
			// The progress dialog opened before the request is expected to be closed by the time
			// onErrorCode runs.
			DialogUtil.showProgressDialog("key", "t", "m");
			Dialog dialog = ShadowDialog.getLatestDialog();
			HttpUtil.doPost(address, new Request(), listener);
			TestSupport.waitUntil(() -> got.size() == 1);
			assertEquals(500, got.get(0));
			assertFalse(dialog.isShowing());
		} finally {
			failing.stop(0);
		}
		// The server is stopped, so the connection fails and onException is expected instead of a
		// status code.
		HttpUtil.doPost("http://localhost:" + failing.getAddress().getPort() + "/live2d/list", new Request(), listener);
		TestSupport.waitUntil(() -> got.size() == 2);
		assertTrue(got.get(1) instanceof Exception);
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
