/*
 * Shows a list of Live2D projects and opens the one the user taps. The list is filled in one of
 * two ways: from the public static project fields of Live2dProject, or page by page from a server
 * POST. onLinkInit must run once the KLink views are bound, because it creates the adapter that
 * every loader later notifies without a null check. A tap on the marker row loads the next page. A
 * tap on a project opens the editor in my-projects mode, or otherwise downloads and unzips the
 * project if needed and then opens ProjectViewer. The models list, the paging request and the
 * isShowMyProjects flag are shared by all these paths.
 */
package live2d.pages.models;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.FileBrowser;
import com.elrotix.android.utils.HttpUtil;
import com.elrotix.android.utils.KLog;
import com.elrotix.android.utils.SDCard;
import com.elrotix.android.utils.ToastUtil;
import com.elrotix.zip.ZipClient;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elrotix.wallpaper.live2d.R;

import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.models.Live2dProject;
import live2d.pages.appmain.MainPage;
import live2d.pages.upload.ProjectEditor;
import live2d.util.FileChooser;
import live2d.util.Http;
import live2d.util.ImageCacheUtil;

@KLink(layout = R.layout.project_list_layout)
public class ProjectList {

	/**
	 * Page size sent with each request, and also the divisor that decides whether a full page came
	 * back.
	 */
	private static final int MAX_SIZE = 30;

	@KLink(id = R.id.list_model_list)
	private ListView listView;

	/**
	 * Sentinel row appended after a full page; the click listener and getView compare items to it
	 * with equals to handle the load-more row instead of a project.
	 */
	private final Live2dProject LOAD_MORE_MARK = new Live2dProject();

	private BaseAdapter baseAdapter;

	private List<Live2dProject> models = new ArrayList<Live2dProject>();

	public ProjectList() {
		// Instance field initializers run before the constructor body wherever they are declared,
		// so request already exists here.
		request.getPaging().size = MAX_SIZE;
	}

	@KLink(id = R.id.title)
	protected TextView titleView;

	public final void onLinkInit(Context context) {

		// The adapter is built once here, and onReadAssets, run at the end of this method, fills
		// it with the built-in projects.
		listView.setAdapter(getBaseAdapter(context));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Items are read from models directly, the same list whose size the adapter
				// reports as its count.
				final Live2dProject model = models.get(position);

				if (model.equals(LOAD_MORE_MARK)) {
					onLoadMore();
				} else if (isShowMyProjects) {
					MainPage.showNext(new ProjectEditor(model, true));
				} else {
					showLive2dModelInfo(model);
				}
			}
		});

		onReadAssets();
	}

	private Request request = new Request();

	/**
	 * Posts the current paging request and appends the returned projects to models. An empty page
	 * leaves the list unchanged and shows a toast, and a failed response shows the server message.
	 */
	private final void doRequest() {

		KLog.w(ProjectList.class, "doRequest", request.getPaging().index + " / " + request.getPaging().size);

		DialogUtil.showProgressDialog(this, "系统", "正在加载中,请稍候...");

		HttpUtil.doPost(Http.list(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {
			@Override
			public void onResult(Response response) {
				if (response.isSuccessful()) {
					if (response.projects.size() != 0) {
						for (Live2dProject model : response.projects) {
							models.add(model);
						}
						// a full page means more may follow
						if (models.size() > 0 && models.size() % MAX_SIZE == 0) {
							models.add(LOAD_MORE_MARK);
							request.getPaging().index++;
						}
						baseAdapter.notifyDataSetChanged();
						isShowMyProjects = false;
					} else {
						ToastUtil.show("已经是全部了");
					}
				} else {
					ToastUtil.show("服务器错误 : " + response.msg);
				}
			};
		});
	}

	private View loadMoreView;

	/**
	 * Removes the marker row and hides its view before requesting, so the marker comes back only
	 * if the new page is full. Any exception in this cleanup, such as no marker view having been
	 * created yet, is ignored so the request still goes out.
	 */
	public final void onLoadMore() {
		KLog.w(ProjectList.class, "onLoadMore");

		try {
			models.remove(LOAD_MORE_MARK);
			baseAdapter.notifyDataSetChanged();
			loadMoreView.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}

		doRequest();
	}

	@KLink(id = R.id.menu_http)
	public final void onReadHttp() {
		setTitle("在线模型");
		// Resets paging and empties the list; no request is sent from here, only a toast is shown.
		request.reset();
		models.clear();
		baseAdapter.notifyDataSetChanged();
		isShowMyProjects = false;
		ToastUtil.show("服务器问题 , 网络模型服务已经关闭");
	}

	public final void onReadSQL() {

	}

	@KLink(id = R.id.menu_asset)
	public final void onReadAssets() {
		setTitle("自带模型");
		models.clear();

		// built-in projects are the public static Live2dProject fields
		Field[] fields = Live2dProject.class.getFields();
		for (Field field : fields) {
			// Only public fields typed exactly Live2dProject are taken. field.get(null) works
			// only on static fields; anything else throws and is logged. Java gives no fixed order
			// for getFields, so list order may vary.
			if (field.getType().equals(Live2dProject.class)) {
				try {
					Live2dProject model = (Live2dProject) field.get(null);
					models.add(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		baseAdapter.notifyDataSetChanged();
		isShowMyProjects = false;
	}

	@KLink(id = R.id.menu_folder)
	public final void onReadFolder() {
		// The chosen model.json file's name and absolute path form an ad-hoc project that opens
		// straight in ProjectViewer, with no download step.
		FileBrowser fileBrowser = FileChooser.create(new FileBrowser.Filter("model.json"), new FileBrowser.FileListener() {
			@Override
			public void onFileSelected(FileBrowser fileBrowser, File file) {
				Live2dProject model = new Live2dProject();
				model.project_name = file.getName();
				model.model_json = file.getAbsolutePath();
				MainPage.showNext(new ProjectViewer(model));
			}
		});

		MainPage.showNext(fileBrowser);
	}

	/**
	 * When true, taps open ProjectEditor instead of the viewer; onReadHttp, onReadAssets and a
	 * non-empty successful page reset it to false.
	 */
	private boolean isShowMyProjects;

	@KLink(id = R.id.menu_private)
	public final void onMyUploads() {
		setTitle("我的上传");

		ToastUtil.show("服务器问题 , 网络模型服务已经关闭");
	}

	private BaseAdapter getBaseAdapter(final Context context) {

		// Created lazily once, so every later call returns the instance that was set on the list
		// view.
		if (baseAdapter == null) {
			baseAdapter = new BaseAdapter() {

				@Override
				public View getView(int position, View view, ViewGroup viewGroup) {

					final Live2dProject modelInfo = models.get(position);

					// The marker row inflates the load-more layout and keeps that view in
					// loadMoreView for onLoadMore to hide. Other rows are built from the project
					// and get their logo through the image cache. The recycled view argument is
					// not reused.
					if (modelInfo.equals(LOAD_MORE_MARK)) {
						view = KActivity.initView(R.layout.load_more_layout);
						loadMoreView = view;
					} else {
						view = KActivity.initView(modelInfo);

						ImageView logo = (ImageView) view.findViewById(R.id.list_model_logo);

						ImageCacheUtil.display(modelInfo.project_logo, logo);

						KActivity.fillView(view, modelInfo);
					}

					return view;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return models.get(position);
				}

				@Override
				public int getCount() {
					return models.size();
				}
			};
		}

		return baseAdapter;
	}

	private final void showLive2dModelInfo(final Live2dProject model) {

		// A Handler made with no looper argument binds to the creating thread's looper, so the
		// viewer opens on that thread whichever thread the download callbacks arrive on.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MainPage.showNext(new ProjectViewer(model));
			};
		};

		// A project for which isPerpare() is true opens at once. Otherwise its archive at
		// project_path is downloaded into getFolder(), unzipped there and deleted, and then the
		// viewer opens.
		if (model.isPerpare()) {

			handler.sendEmptyMessage(0);

		} else {

			DialogUtil.showIndeterminateProgressDialog(model, "系统", "正在下载数据包...");

			try {

				KLog.w(ProjectList.class, "downLoad", model.project_path);

				SDCard.setRoot("Live2dWallpaper");

				HttpUtil.downLoad(model.project_path, model.getFolder(), new HttpUtil.DownLoadListener() {

					@Override
					public void onException(Exception e) {
						// A download error shows an error dialog, and the viewer is not opened.
						DialogUtil.showDialog(model, "系统错误", e.getMessage());
					}

					@Override
					public void onFileDownLoad(File file) {

						DialogUtil.setProgressDialog(model, "正在打开压缩包...");

						ZipClient zipClient = new ZipClient(file);

						try {
							zipClient.unzip(model.getFolder());
						} catch (Exception e) {
							e.printStackTrace();
							file.delete();
							DialogUtil.showDialog(model, "系统错误", e.getMessage());
							return;
						}

						// The archive is deleted after the unzip attempt whether or not it
						// succeeded; a failed one (above) shows the error instead of the viewer.
						file.delete();

						DialogUtil.cancel(model);

						handler.sendEmptyMessage(0);
					}

					@Override
					public void onProgress(long current, long total) {

						// The percentage is computed in double before the int cast: 512 of 2048
						// bytes gives 0.25 * 100, which is logged as 25.
						KLog.w(ProjectList.class, "downLoad", ((int) (current / (double) total * 100)) + " / " + 100);

						DialogUtil.setProgressDialog(model, current, total);
					}
				});

			} catch (Exception e) {
			}
		}
	}

	@KLink(id = R.id.menu)
	protected void onMenu() {
		MainPage.toggleMenu();
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}
}
