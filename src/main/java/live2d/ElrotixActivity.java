/*
 * Launch activity for the wallpaper app. Its init step sets the TagX charset, file manager, SD
 * card root, web and image-cache utilities, starts a sensor model and makes sure the download
 * table exists. It shows the logo layout with a hint and swaps in the main page 1700 ms later. The
 * menu and back keys are then routed to that page.
 */
package live2d;

import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.sql.SQLiteClient;
import com.elrotix.android.sql.SQLiteUtil;
import com.elrotix.android.utils.SDCard;
import com.elrotix.util.tagx.TagX;

import jp.evvetix.utils.android.FileManager;

import elrotix.wallpaper.live2d.R;

import live2d.models.DownloadProject;
import live2d.models.SensorModel;
import live2d.pages.appmain.MainPage;
import live2d.util.ImageCacheUtil;
import live2d.util.WebUtil;

@KLink(layout = R.layout.logo_layout)
public class ElrotixActivity extends KActivity {
	private MainPage mainPage;
	@KLink(id = R.id.log)
	private TextView log;
	/**
	 * Static, so getSensorModel can return it without an activity instance; it is created in
	 * onInitUtil and released in onDestroy.
	 */
	private static SensorModel sensorModel;

	@Override
	protected void onInitUtil() {
		super.onInitUtil();
		TagX.setCharSet("utf-8");
		FileManager.init(context);
		SDCard.setRoot(".Live2dWallpaper");
		WebUtil.init();
		ImageCacheUtil.init(context);
		sensorModel = new SensorModel();
		sensorModel.init(context);
		// Opens a client, checks the table for DownloadProject and closes the client again.
		initSQL();
	}

	@Override
	protected void onDestroy() {
		sensorModel.release();
		super.onDestroy();
	}

	private final void initSQL() {
		SQLiteClient client = openSQL();
		client.checkTable(DownloadProject.class);
		client.close();
	}

	@Override
	protected void onInitView() {
		super.onInitView();
		// Hint text: swiping right, tapping the title bar or pressing the menu button opens or
		// closes the user menu.
		log.setText("向右滑动 ,点击标题栏 , 或者使用[菜单按钮] , 都可以打开或者关闭用户菜单");
		log.postDelayed(new Runnable() {
			@Override
			public void run() {
				mainPage = new MainPage();
				setContentView(initView(mainPage));
			}
		}, 1700);
	}

	public void onLinkLayoutClass(Object layoutModel) {
		mainPage = (MainPage) layoutModel;
	}

	public static SensorModel getSensorModel() {
		return sensorModel;
	}

	@Override
	protected boolean onKeyMenu() {
		MainPage.toggleMenu();
		return true;
	}

	@Override
	protected boolean onKeyback() {
		// During the 1700 ms logo delay mainPage is still null, so back finishes the activity.
		if (mainPage != null) {
			return mainPage.executeKeyBack();
		}
		finish();
		return true;
	}

	/**
	 * The database is named after the package name and uses the static context.
	 */
	public static final SQLiteClient openSQL() {
		return SQLiteUtil.openClient(context, context.getPackageName());
	}
}
