package QuadaNex;

import com.elrotix.android.annotation.KLink;
import com.elrotix.util.fields.FieldUtil;

import elrotix.wallpaper.live2d.R;

import live2d.models.QuadaNex_2;

@KLink(layout = R.layout.project_element)
public class DownloadProject extends QuadaNex_2 {
	public DownloadProject() {
		super();
	}
	/**
	 * Fills this fresh instance by copying proj's fields through FieldUtil.copy.
	 */
	public DownloadProject(QuadaNex_2 proj) {
		super();
		FieldUtil.copy(proj, this);
	}
}
