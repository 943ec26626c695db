/*
 * GL live wallpaper that draws a Live2D model loaded from a project stored in RMS. onCreate
 * registers a receiver for three broadcast actions. Each engine builds its own renderer, adds it
 * to the shared renderers list and loads the stored project into the shared live2dModel. When no
 * project is stored, or parsing fails, it falls back to the bundled shizuku model. The engine's
 * onCreate attaches the shared sensor model and starts continuous rendering. The reset and
 * background broadcasts reload the project and background into every listed renderer, and the
 * sound broadcast reloads sounds.
 */
package live2d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elrotix.android.utils.KLog;
import com.elrotix.android.utils.RMS;
import com.elrotix.android.utils.SDCard;
import com.elrotix.util.tagx.TagX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.evvetix.utils.android.FileManager;

import live2d.models.Live2dModel;
import live2d.models.Live2dProject;
import live2d.models.Live2dRenderer;
import live2d.models.SensorModel;
import live2d.util.SoundUtil;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class ElrotixWallpaperService extends GLWallpaperService {
	/**
	 * PROJECT and BACKGROUND are RMS keys; BACKGROUND is also the name of the intent extra read by
	 * the change-background action.
	 */
	public static final String PROJECT = "project", BACKGROUND = "background";
	public static final String WALLPAPER_RESET_ACTION = "live2d.service.reset", WALLPAPER_SOUND_ACTION = "live2d.sound.reset";
	public static final String WALLPAPER_CHANGE_BACKGROUND_ACTION = "live2d.service.changebackground";
	/**
	 * How often an engine polls, 500 ms apart, for the storage before it goes on without it.
	 */
	private static final int WAIT_TRIES = 10;
	/**
	 * The renderer of each engine that is alive; the broadcasts update every one.
	 */
	private final List<Live2dRenderer> renderers = new ArrayList<Live2dRenderer>();
	/**
	 * Static so setBackground can set it without an instance. It is used only when RMS holds no
	 * stored background.
	 */
	private static String background = null;
	/**
	 * Shared by all engines and first assigned in an engine constructor; the broadcast handlers do
	 * nothing while it is null.
	 */
	private Live2dModel live2dModel;
	/**
	 * True from the end of onCreate until after super.onDestroy.
	 */
	public static boolean isOn = false;
	/**
	 * Created here without init; the engine's onCreate replaces it when it is null or isPerpare is
	 * false.
	 */
	private SensorModel sensorModel;
	private BroadcastReceiver broadcastReceiver;

	public ElrotixWallpaperService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDCard.setRoot("Live2dWallpaper");
		RMS.init(this);
		FileManager.init(getApplicationContext());
		sensorModel = new SensorModel();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WALLPAPER_RESET_ACTION);
		intentFilter.addAction(WALLPAPER_CHANGE_BACKGROUND_ACTION);
		intentFilter.addAction(WALLPAPER_SOUND_ACTION);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				KLog.w(ElrotixWallpaperService.class, "onReceive", intent.getAction());
				// The extra is stored in background, but a background stored in RMS wins. For
				// example, with RMS "/a.png" and extra "/b.png", renderers get /a.png. A null
				// extra or missing model returns early.
				if ((intent.getAction().equals(WALLPAPER_CHANGE_BACKGROUND_ACTION))) {
					background = intent.getStringExtra(BACKGROUND);
					if (background == null || live2dModel == null) {
						return;
					}
					String result = RMS.getString(ElrotixWallpaperService.this, PROJECT);
					String back = RMS.getString(ElrotixWallpaperService.this, BACKGROUND);
					if (back == null) {
						back = background;
					}
					try {
						// Any exception here, including from parsing the stored text, stops the
						// remaining steps and is only printed.
						Live2dProject project = new TagX(result).toObject(Live2dProject.class);
						live2dModel.setModel(project.getLive2dModel());
						FileManager.setSource(live2dModel.getSource());
						for (Live2dRenderer renderer : renderers) {
							if (back != null) {
								renderer.setBackground(new File(back));
							} else {
								renderer.reset();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if ((intent.getAction().equals(WALLPAPER_RESET_ACTION))) {
					if (live2dModel != null) {
						String result = RMS.getString(ElrotixWallpaperService.this, PROJECT);
						String back = RMS.getString(ElrotixWallpaperService.this, BACKGROUND);
						if (back == null) {
							back = background;
						}
						try {
							Live2dProject project = new TagX(result).toObject(Live2dProject.class);
							live2dModel.setModel(project.getLive2dModel());
							FileManager.setSource(live2dModel.getSource());
							for (Live2dRenderer renderer : renderers) {
								if (back != null) {
									renderer.setBackground(new File(back));
								} else {
									renderer.reset();
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else if ((intent.getAction().equals(WALLPAPER_SOUND_ACTION))) {
					SoundUtil.reload();
				}
			}
		};
		// Registered once per service; onDestroy unregisters it and ignores any exception from
		// that.
		registerReceiver(broadcastReceiver, intentFilter);
		isOn = true;
	}

	public static void setBackground(String _background) {
		background = _background;
	}

	@Override
	public void onDestroy() {
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
		}
		if (sensorModel != null) {
			sensorModel.release();
			sensorModel = null;
		}
		super.onDestroy();
		isOn = false;
	}

	/**
	 * This method and loadFromSDCardZipFile both just call FileManager.open and print any failure.
	 */
	public final void loadFromSDCardFolder(String root) {
		try {
			FileManager.open(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadFromSDCardZipFile(String root) {
		try {
			FileManager.open(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Engine onCreateEngine() {
		// Every engine created here shares live2dModel and sensorModel with the others.
		return new Live2dEngin();
	}

	/**
	 * @ClassName Live2dEngin
	 */
	private class Live2dEngin extends GLEngine {
		private Live2dRenderer renderer;

		/**
		 * Blocks the creating thread while it waits for an SD card root path: it polls every
		 * 500 ms, WAIT_TRIES times at most, and goes on without one after that.
		 */
		public Live2dEngin() {
			super();
			SDCard.setRoot(".Live2dWallpaper");
			// Stops as soon as a root path appears. In the worst case it blocks for 10 × 500 =
			// 5000 ms; an interrupt is only printed and the loop continues.
			for (int i = 0; i < WAIT_TRIES && SDCard.getSDCardRootPath() == null; i++) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			KLog.w(ElrotixWallpaperService.class, "Live2dEngin", SDCard.getSDCardRootPath());
			renderer = new Live2dRenderer();
			// Added before the model loads, so broadcasts reach this renderer from now on.
			renderers.add(renderer);
			String result = RMS.getString(ElrotixWallpaperService.this, PROJECT);
			// With nothing stored, each new engine replaces the shared model with the bundled one.
			// With a stored project, the first engine takes the project's model and later engines
			// call setModel on that same instance.
			if (result == null) {
				live2dModel = new Live2dModel("live2d/shizuku/shizuku.model.json");
			} else {
				try {
					Live2dProject project = new TagX(result).toObject(Live2dProject.class);
					if (live2dModel == null) {
						live2dModel = project.getLive2dModel();
					} else {
						live2dModel.setModel(project.getLive2dModel());
					}
				} catch (Exception e) {
					e.printStackTrace();
					live2dModel = new Live2dModel("live2d/shizuku/shizuku.model.json");
				}
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			SDCard.init(ElrotixWallpaperService.this);
			// The root is switched to the undotted name before rendering starts; the constructor
			// used the dotted one.
			SDCard.setRoot("Live2dWallpaper");
			// Rebuilds the sensor model when the service's was released (null) or never
			// initialised, then shares it with this renderer.
			if (ElrotixWallpaperService.this.sensorModel == null || !ElrotixWallpaperService.this.sensorModel.isPerpare()) {
				ElrotixWallpaperService.this.sensorModel = new SensorModel();
				ElrotixWallpaperService.this.sensorModel.init(ElrotixWallpaperService.this);
			}
			renderer.setSensorModel(ElrotixWallpaperService.this.sensorModel);
			setRenderer();
		}

		/**
		 * When the model reads from a source, this tries every 500 ms, WAIT_TRIES times at most,
		 * to create a timestamped hidden file in the cache folder, then deletes the file.
		 * Rendering starts after that.
		 */
		private final void setRenderer() {
			if (live2dModel.getSource() != null) {
				// 等待文件系统创建，如果Source不为空，说明打开了文件
				File file = new File(SDCard.getProjectCacheFolder(), "." + System.currentTimeMillis());
				// A thrown createNewFile sleeps 500 ms before retrying. A false return without an
				// exception retries at once, so the loop can end quickly without the file
				// existing. The file is deleted either way.
				for (int i = 0; i < WAIT_TRIES && !file.exists(); i++) {
					try {
						file.createNewFile();
					} catch (Exception e) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
				file.delete();
			}
			// The model must be set before the renderer is handed to the GL thread; continuous
			// mode redraws without waiting for requests.
			renderer.setModel(live2dModel);
			setRenderer(renderer);
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		}

		@Override
		public void onDestroy() {
			// Removed so later broadcasts no longer touch this engine's renderer.
			renderers.remove(renderer);
			super.onDestroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only ACTION_DOWN counts as a click; every other action, including up and cancel, is
			// passed on as a drag.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				renderer.click(event.getX(), event.getY());
			} else {
				renderer.drag(event.getX(), event.getY());
			}
		}
	}
}
