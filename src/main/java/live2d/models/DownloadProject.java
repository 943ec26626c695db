/*
 * Live2dProject subclass bound through KLink to a layout; the copy constructor fills a new
 * instance from an existing project.
 */
package live2d.models;

import com.elrotix.android.annotation.KLink;
import com.elrotix.util.fields.FieldUtil;

import elrotix.wallpaper.live2d.R;

@KLink(layout = R.layout.project_element)
public class DownloadProject extends Live2dProject {
	public DownloadProject() {
		super();
	}
	public DownloadProject(Live2dProject proj) {
		super();
		FieldUtil.copy(proj, this);
	}
}
