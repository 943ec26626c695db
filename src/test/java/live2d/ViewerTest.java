/*
 * Robolectric tests drive the app through its model list, the viewer's footer buttons, the project
 * editor and the wallpaper service's engine. They check the results through entries under the
 * "LAppModel" log tag, toasts, the latest alert dialog, and private fields read by reflection. The
 * helpers open, click and draw idle the main looper and draw a frame, so pages, dialogs and model
 * loads have finished before a test asserts. Tests that need a wallpaper engine build the service
 * into the shared field, and tearDown destroys it again.
 */
package live2d;

import static android.os.Looper.getMainLooper;
import static net.rbgrn.android.glwallpaperservice.GLWallpaperService.NO_GL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.android.utils.RMS;
import com.elrotix.util.tagx.TagX;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import elrotix.wallpaper.live2d.R;

import jp.evvetix.utils.android.FileManager;

import live2d.models.Live2dModel;
import live2d.models.Live2dRenderer;
import live2d.models.Live2dView;
import live2d.models.Live2dProject;
import live2d.pages.appmain.MainPage;
import live2d.pages.upload.ProjectEditor;
import live2d.server.StubServer;
import live2d.util.SoundUtil;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * Controller of the wallpaper service a test built, or null in tests that never start one.
	 */
	private ServiceController<ElrotixWallpaperService> service;

	@After
	public void tearDown() {
		// FileManager and the service's flag are static: leave no zip and no running service behind
		FileManager.setZipFile(null);
		// Null when the test did not build the service.
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Walks all seven built-in projects: each row's logo is 64 pixels wide, and opening the
	 * project names it in the viewer and loads its model.json.
	 */
	@Test
	public void eachBuiltInModelShowsItsLogoAndLoadsItsModelJsonOnTheFirstFrame() {
		ElrotixActivity activity = TestSupport.startApp();
		ListView list = activity.findViewById(R.id.list_model_list);
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			Live2dProject project = (Live2dProject) list.getAdapter().getItem(i);
			ImageView logo = list.getAdapter().getView(i, null, list).findViewById(R.id.list_model_logo);
			assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
			String json = project.model_json;
			Live2dView view = open(activity, project.project_name);
			assertEquals(project.project_name, ((TextView) activity.findViewById(R.id.model_name)).getText().toString());
			assertTrue(view.getModel().isInitialized());
			// The expected moc file comes from the json's file name, for example
			// "x/aoi.model.json" gives "aoi.moc", and a name ending in "_model.json" is handled
			// the same way.
			String name = json.substring(json.lastIndexOf('/') + 1).replaceAll("[._]model\\.json$", ".moc");
			assertEquals(name, view.getModel().getModelSetting().getModelFile());
			// Back to the list, so the next open finds list_model_list again.
			click(activity, R.id.footer_back);
		}
	}

	@Test
	public void viewerChoosersListTheModelsNamesAndApplyThePickAndTheSoundToggleIsKept() {
		ElrotixActivity activity = TestSupport.startApp();
		open(activity, "SHIZUKU");
		click(activity, R.id.footer_expression);
		// The expression chooser lists the model's expression names, and picking index 2 applies
		// f03.
		assertArrayEquals(new String[] { "f01", "f02", "f03", "f04" }, items());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertLogged("setExpression : f03 : expressions/f03.exp.json");

		// Each check follows SoundUtil.reload, so it sees the flag as reloaded and not only the
		// value held in memory.
		SoundUtil.reload();
		assertFalse(SoundUtil.isPlaySound());
		click(activity, R.id.footer_comment);
		assertEquals("模型允许播放声音", ShadowToast.getTextOfLatestToast());
		SoundUtil.reload();
		assertTrue(SoundUtil.isPlaySound());

		click(activity, R.id.footer_motion);
		assertArrayEquals(new String[] { "idle", "tap_body", "pinch_in", "pinch_out", "shake", "flick_head" }, items());
		// Index 1 is tap_body, which opens a second dialog listing that group's motion files;
		// index 2 then starts tap_body_02.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertArrayEquals(new String[] { "motions/tap_body_00.mtn", "motions/tap_body_01.mtn", "motions/tap_body_02.mtn" }, items());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertLogged("startMotion : tap_body : 2 : motions/tap_body_02.mtn : priority 2");
		// The motion's sound is logged only because the comment button turned sound on above.
		assertLogged("sound : sounds/tap_body_02.mp3");

		// A second press turns sound off again.
		click(activity, R.id.footer_comment);
		assertEquals("模型播放声音 已静止", ShadowToast.getTextOfLatestToast());
		SoundUtil.reload();
		assertFalse(SoundUtil.isPlaySound());
	}

	/**
	 * The service starts while mirai1 is stored, and AOI is then opened in the viewer; one picked
	 * picture must reach both renderers.
	 */
	@Test
	public void aPickedBackgroundShowsInTheViewerAndInTheRunningWallpaper() throws Exception {
		ElrotixActivity activity = TestSupport.startApp();
		open(activity, "mirai1");
		click(activity, R.id.footer_wallpaper);
		service = Robolectric.buildService(ElrotixWallpaperService.class).create();
		WallpaperService.Engine engine = startEngine();
		Live2dView view = open(activity, "AOI");
		// The renderer's current background object, kept so the test can later check that it was
		// released.
		Object shown = field(view.getRenderer(), "bg");
		// the picked picture is 64 wide, the default background 72
		File file = new File(activity.getCacheDir(), "picked.png");
		// The asset is copied to a file so that the pick result can hand it back as a file Uri.
		Files.copy(activity.getAssets().open("shortcuts/device-2014-02-15-150026.png"), file.toPath());
		// REMOVE starts an ACTION_PICK activity for a result, and the test answers it with the
		// copied file.
		click(activity, R.id.REMOVE);
		Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		// the viewer draws before and after the broadcast reaches the service
		view.getRenderer().onDrawFrame(NO_GL);
		// Idling delivers the broadcast that tells the running service to change its background.
		shadowOf(getMainLooper()).idle();
		view.getRenderer().onDrawFrame(NO_GL);
		view.getRenderer().onDrawFrame(NO_GL);
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		assertEquals(64, backgroundWidth(view.getRenderer()));
		assertEquals(64, backgroundWidth((Live2dRenderer) field(engine, "renderer")));
		// the background it replaced is released
		assertNull(field(shown, "bitmap"));
	}

	/**
	 * Storing the project happens on the wallpaper button; a service started later loads it, and a
	 * running engine switches on the next choice.
	 */
	@Test
	public void setAsWallpaperStoresTheProjectAndTheRunningEngineSwitchesToIt() throws Exception {
		ElrotixActivity activity = TestSupport.startApp();
		open(activity, "AOI");
		click(activity, R.id.footer_wallpaper);
		assertEquals("android.intent.action.SET_WALLPAPER", shadowOf(activity).getNextStartedActivity().getAction());
		// The project is stored in RMS under "project" as TagX text and is read back here into a
		// Live2dProject.
		assertEquals("AOI", new TagX(RMS.getString(activity, "project")).toObject(Live2dProject.class).project_name);

		service = Robolectric.buildService(ElrotixWallpaperService.class).create();
		WallpaperService.Engine engine = startEngine();
		assertEquals("aoi.moc", engineModel().getModelSetting().getModelFile());

		open(activity, "hibiki");
		click(activity, R.id.footer_wallpaper);
		assertEquals("设置壁纸完成", ShadowToast.getTextOfLatestToast());
		// Idling lets the change reach the service before the engine redraws and loads hibiki.
		shadowOf(getMainLooper()).idle();
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		assertEquals("hibiki.moc", engineModel().getModelSetting().getModelFile());
	}

	/**
	 * Builds a zip holding one model.json and five image-named entries, then opens it in the
	 * project editor's viewer.
	 */
	@Test
	public void projectEditorViewerLoadsTheZipsModelAndOffersItsPngAndJpegEntries() throws Exception {
		ElrotixActivity activity = TestSupport.startApp();
		File zip = new File(activity.getCacheDir(), "model.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry bytes are not real images; only the names and the model.json content
			// matter here.
			String[][] entries = { { "m/m.model.json", "{\"model\":\"m.moc\",\"expressions\":[{\"name\":\"z1\",\"file\":\"z1.exp.json\"}]}" },
					{ "m/bg.png", "png" }, { "m/c.jpg", "jpg" }, { "m/b.jpeg", "jpeg" }, { "m/d.PNG", "PNG" } };
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes("UTF-8"));
			}
		}
		Live2dProject project = new Live2dProject();
		project.zipfile = zip;
		project.model_json = "m/m.model.json";
		// The editor page is shown directly for a project backed by the zip, then its test button
		// opens the viewer.
		MainPage.showNext(new ProjectEditor(project));
		click(activity, R.id.btn_test_project);
		Live2dView view = activity.findViewById(R.id.live2d_view);
		draw(view.getRenderer());
		assertEquals("m.moc", view.getModel().getModelSetting().getModelFile());

		click(activity, R.id.btn_set_model_expression);
		assertArrayEquals(new String[] { "z1" }, items());
		click(activity, R.id.btn_set_model_background);
		// The chooser starts with the project-default option, then lists only m/bg.png and
		// m/b.jpeg: neither "m/c.jpg" nor the upper-case "m/d.PNG" appears.
		assertArrayEquals(new String[] { "使用项目默认", "m/bg.png", "m/b.jpeg" }, items());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Index 2 is m/b.jpeg, which is stored as the project's background.
		assertEquals("m/b.jpeg", project.project_background);
	}

	/**
	 * With nothing stored under "project", the engine falls back to shizuku.
	 */
	@Test
	public void wallpaperEngineWithNothingStoredLoadsShizukuAndPassesATouchToClickAndDrag() throws Exception {
		service = Robolectric.buildService(ElrotixWallpaperService.class).create();
		WallpaperService.Engine engine = startEngine();
		assertTrue(engineModel().isInitialized());
		assertEquals("shizuku.moc", engineModel().getModelSetting().getModelFile());

		// a preview engine beside it has its own renderer and size
		WallpaperService.Engine preview = service.get().onCreateEngine();
		preview.onCreate(preview.getSurfaceHolder());
		// The preview is sized 1920x1080, while the touches below are still mapped with the main
		// engine's 1080x1920.
		preview.onSurfaceChanged(preview.getSurfaceHolder(), 0, 1920, 1080);

		// device (0, 0) on 1080x1920 is the view's top left corner: x -1, y 1920/1080
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertLogged("setDrag : -1.0,1.7777778");
		// The bottom right corner (1080, 1920) maps to x 1 and y -1920/1080, which is -1.7777778.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1080, 1920, 0));
		assertLogged("setDrag : 1.0,-1.7777778");
		// turned to 1920x1080 and back, the touch follows each size: (540, 0) is the top middle
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1920, 1080);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 0, 0));
		assertLogged("setDrag : 0.0,1.7777778");

		// the sound broadcast makes the service read the flag again
		SoundUtil.setPlaySound(false);
		// The flag in memory is false and the stored one is true, so a true result shows that the
		// service read the stored value.
		RMS.save("live2d.util.SoundUtil.playSound", true);
		service.get().sendBroadcast(new Intent(ElrotixWallpaperService.WALLPAPER_SOUND_ACTION));
		shadowOf(getMainLooper()).idle();
		assertTrue(SoundUtil.isPlaySound());
	}

	@Test
	public void aLogoOnTheServerIsDownloadedAndSetOnTheMainThreadAMissingOneLeavesTheViewAlone() throws Exception {
		// The server is started once, on the port of the http_address setting.
		StubServer server = TestSupport.server();
		ElrotixActivity activity = TestSupport.startApp();
		// Served at the http_address followed by "files/9/logo/l.png"; nothing is put under
		// none.png.
		server.files.put("9/logo/l.png", Files.readAllBytes(new File("src/main/assets/shortcuts/device-2014-02-15-150026.png").toPath()));
		String files = activity.getString(R.string.http_address) + "files/9/logo/";
		ProjectEditor missing = editor(files + "none.png");
		ProjectEditor found = editor(files + "l.png");
		// waitUntil runs the main looper for up to 10 s, so the logo can be set on the main
		// thread; the missing logo is checked only after this.
		TestSupport.waitUntil(() -> found.list_project_logo.getDrawable() != null);
		assertEquals(64, ((BitmapDrawable) found.list_project_logo.getDrawable()).getBitmap().getWidth());
		assertNull(missing.list_project_logo.getDrawable());
	}

	/**
	 * Shows an editor page for a project that has nothing but a logo URL.
	 */
	private static ProjectEditor editor(String logo) {
		Live2dProject project = new Live2dProject();
		project.project_logo = logo;
		ProjectEditor editor = new ProjectEditor(project);
		MainPage.showNext(editor);
		return editor;
	}

	/** Clicks the row of the model list showing the project of this name, and draws a frame. */
	private static Live2dView open(ElrotixActivity activity, String name) {
		ListView list = activity.findViewById(R.id.list_model_list);
		// Clicks every row whose project name matches; a name that is not in the list clicks none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Live2dProject) list.getAdapter().getItem(i)).project_name.equals(name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		// Idling lets the page switch land before live2d_view is looked up.
		shadowOf(getMainLooper()).idle();
		Live2dView view = activity.findViewById(R.id.live2d_view);
		// The model is loaded only once the first frame is drawn.
		draw(view.getRenderer());
		return view;
	}

	/**
	 * Runs a surface through creation, a 1080x1920 size and one frame, with NO_GL in place of a GL
	 * context.
	 */
	private static void draw(Live2dRenderer renderer) {
		renderer.onSurfaceCreated(NO_GL, null);
		renderer.onSurfaceChanged(NO_GL, 1080, 1920);
		renderer.onDrawFrame(NO_GL);
	}

	/**
	 * Idling afterwards lets posted work, such as dialogs and toasts, appear before the test reads
	 * them.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Reads the rows of the most recent alert dialog as strings, in adapter order.
	 */
	private static String[] items() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String[] items = new String[dialog.getListView().getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(dialog.getListView().getAdapter().getItem(i));
		}
		return items;
	}

	/**
	 * Passes only when a message under the LAppModel tag equals msg exactly; msg is also the
	 * failure text.
	 */
	private static void assertLogged(String msg) {
		assertTrue(msg, ShadowLog.getLogsForTag("LAppModel").stream().anyMatch(l -> l.msg.equals(msg)));
	}

	/**
	 * Runs the engine through creation, its surface, a 1080x1920 size and one redraw, after which
	 * the service's model is loaded.
	 */
	private WallpaperService.Engine startEngine() {
		WallpaperService.Engine engine = service.get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		return engine;
	}

	/**
	 * Reads the service's private live2dModel field.
	 */
	private Live2dModel engineModel() throws Exception {
		return (Live2dModel) field(service.get(), "live2dModel");
	}

	/**
	 * Reads the renderer's private bg object, then the bitmap inside it.
	 */
	private static int backgroundWidth(Live2dRenderer renderer) throws Exception {
		return ((Bitmap) field(field(renderer, "bg"), "bitmap")).getWidth();
	}

	/**
	 * getDeclaredField looks only at the owner's own class, not its superclasses, and throws
	 * NoSuchFieldException when the name is absent.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
