/*
 * Update notice: version code, title, download path, force flag and a list of text notes. getTest
 * fills one with fixed sample values and returns it serialized by TagX.
 */
package live2d.http.models;

import com.elrotix.util.tagx.TagX;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ApplicationUpdate
 */

public class ApplicationUpdate {
	public int versonCode;
	public String title;
	public String downloadPath;
	public boolean forceUpdate;
	public List<Information> informations = new ArrayList<Information>();

	public static final String getTest() {
		ApplicationUpdate app = new ApplicationUpdate();
		app.versonCode = 1;
		app.title = "title";
		app.downloadPath = "downloadPath";
		app.forceUpdate = true;
		app.informations.add(new Information("test1"));
		app.informations.add(new Information("test2"));
		// Returns TagX's formatted string form rather than the object.
		return new TagX(app).toFormateString();
	}

	/**
	 * @ClassName ApplicationUpdate.Information
	 */
	public static class Information {
		private String text;

		public final String getText() {
			return this.text;
		}

		/**
		 * Leaves text null.
		 */
		public Information() {

		}

		public Information(String text) {
			this.text = text;
		}
	}
}
