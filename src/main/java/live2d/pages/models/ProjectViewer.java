/*
 * Shows one project in a Live2dView and offers actions on it: toggling sound, picking expressions
 * and motions from the model's settings, changing the background, and saving the project as the
 * live wallpaper. The project passed to the constructor supplies the name and the model once the
 * KLink views are bound in onLinkInit. The expression and motion actions read the model back from
 * the view. Wallpaper and background changes reach the wallpaper service through stored data and
 * broadcasts.
 */
package live2d.pages.models;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.ImageUtil;
import com.elrotix.android.utils.RMS;
import com.elrotix.android.utils.ToastUtil;
import com.elrotix.util.tagx.TagX;

import java.io.File;

import jp.evvetix.utils.android.ModelSetting;

import elrotix.wallpaper.live2d.R;

import live2d.ElrotixActivity;
import live2d.ElrotixWallpaperService;
import live2d.models.Live2dModel;
import live2d.models.Live2dProject;
import live2d.models.Live2dView;
import live2d.pages.appmain.MainPage;
import live2d.util.SoundUtil;

@KLink(layout = R.layout.project_shower_layout)
public class ProjectViewer {

	public ProjectViewer(Live2dProject project) {
		this.project = project;
	}

	/**
	 * Set only by the constructor, and read in onLinkInit and onSetWallPaper.
	 */
	private Live2dProject project;

	@KLink(id = R.id.model_name)
	public TextView model_name;

	@KLink(id = R.id.live2d_view)
	public Live2dView live2dView;

	protected void onLinkInit() {
		model_name.setText(project.project_name);

		Live2dModel model = project.getLive2dModel();
		
		live2dView.setModel(model);
	}

	@KLink(id = R.id.footer_comment)
	public final void onComment() {
		// Flips the global sound flag, then reads it back to pick which toast to show.
		SoundUtil.setPlaySound(SoundUtil.isPlaySound() == false);
		if (SoundUtil.isPlaySound()) {
			ToastUtil.show("模型允许播放声音");
		} else {
			ToastUtil.show("模型播放声音 已静止");
		}
	}

	@KLink(id = R.id.footer_wallpaper)
	public final void onSetWallPaper() {
		// The project is serialized with TagX and stored under ElrotixWallpaperService.PROJECT
		// before any broadcast, so the saved data is already in place when a reset is sent.
		String data = new TagX(project).toString();

		RMS.save(KActivity.getInstance(), ElrotixWallpaperService.PROJECT, data);

		// A running service is told to reset; otherwise the system wallpaper chooser is opened.
		if (ElrotixWallpaperService.isOn) {
			Intent intent = new Intent(ElrotixWallpaperService.WALLPAPER_RESET_ACTION);
			KActivity.getInstance().sendBroadcast(intent);
			ToastUtil.show("设置壁纸完成");
		} else {
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			KActivity.showIntent(intent);
		}

		// This reset broadcast follows either branch, so a running service receives two of them.
		Intent intent = new Intent(ElrotixWallpaperService.WALLPAPER_RESET_ACTION);
		KActivity.getInstance().sendBroadcast(intent);
		
		MainPage.back();
	}

	@KLink(id = R.id.footer_expression)
	public final void onSetExpression() {
		final Live2dModel model = live2dView.getModel();
		final ModelSetting modelSetting = model.getModelSetting();

		final String[] names = modelSetting.getExpressionNames();

		DialogUtil.showChoose(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the chosen index into names, so it maps straight to an expression name.
				model.setExpression(names[which]);
			}
		});
	}

	@KLink(id = R.id.footer_motion)
	public final void onSetMotion() {
		final Live2dModel model = live2dView.getModel();
		final ModelSetting modelSetting = model.getModelSetting();

		final String[] names = modelSetting.getMotionGroupNames();

		DialogUtil.showChoose(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				final String group = names[which];

				// The second chooser lists the group's motion files in index order, so which in
				// the inner listener is the motion index passed to startMotion; a group with no
				// motions gives an empty chooser.
				int max = modelSetting.getMotionNum(group);

				final String[] choose = new String[max];

				for (int i = 0; i < choose.length; i++) {
					choose[i] = modelSetting.getMotionFile(group, i);
				}

				DialogUtil.showChoose(choose, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						model.startMotion(group, which, 2);
					}
				});

			}
		});
	}

	@KLink(id = R.id.REMOVE)
	public final void onChangeBackground() {
		ImageUtil.setListener(new ImageUtil.ImageUtilListener() {
			@Override
			public void onSelected(int requestCode, Uri uri, File file) {
				// A null file means no image was chosen, and nothing changes. Otherwise the same
				// absolute path goes to this view's renderer, to the service's static setter and
				// to a broadcast extra.
				if (file != null) {
					live2dView.getRenderer().setBackground(file);
					ElrotixWallpaperService.setBackground(file.getAbsolutePath());

					Intent intent = new Intent(ElrotixWallpaperService.WALLPAPER_CHANGE_BACKGROUND_ACTION);
					intent.putExtra(ElrotixWallpaperService.BACKGROUND, file.getAbsolutePath());
					KActivity.getInstance().sendBroadcast(intent);
				}
			}
			
			@Override
			public void onCrop(Uri uri, Bitmap bitmap) {
			}
		});

		ImageUtil.selectedImage(ElrotixActivity.getInstance());
	}

	@KLink(id = R.id.footer_back)
	public final void onBack() {
		MainPage.back();
	}

}
