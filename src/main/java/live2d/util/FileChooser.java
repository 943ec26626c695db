package live2d.util;

import com.elrotix.android.KActivity;
import com.elrotix.android.utils.FileBrowser;

import java.io.File;

import live2d.pages.appmain.MainPage;

/**
 * File browser pages for the app's page stack.
 */
public class FileChooser {

	/**
	 * A FileBrowser that, on a picked file, first goes back one page (itself) and then hands the
	 * file to listener.
	 */
	public static FileBrowser create(FileBrowser.Filter filter, final FileBrowser.FileListener listener) {
		return new FileBrowser(KActivity.getInstance(), filter, new FileBrowser.FileListener() {
			@Override
			public void onFileSelected(FileBrowser fileBrowser, File file) {
				MainPage.back();
				listener.onFileSelected(fileBrowser, file);
			}
		});
	}
}
