package QuadaNex;

import com.elrotix.android.annotation.KLink;
import com.elrotix.util.fields.FieldUtil;

import elrotix.wallpaper.live2d.R;

import live2d.models.Live2dProject;

@KLink(layout = R.layout.project_element)
public class DownloadProject extends Live2dProject {
	public DownloadProject() {
		super();
	}
	/**
	 * Fills this fresh instance by copying proj's fields through FieldUtil.copy.
	 */
	public DownloadProject(Live2dProject proj) {
		super();
		FieldUtil.copy(proj, this);
	}
}
