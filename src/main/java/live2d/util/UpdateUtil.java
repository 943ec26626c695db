/*
 * Runs the update check through HttpUtil.doPost on Http.update(), sending an empty Request. The
 * result listener compares versions through getVersionCode and builds the dialog text. Its
 * onCancelDialog hook does nothing.
 */
package live2d.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elrotix.android.KActivity;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.HttpUtil;
import com.elrotix.android.utils.ToastUtil;

import live2d.http.models.ApplicationUpdate;
import live2d.http.models.Request;

/**
 * Asks the server for the latest ApplicationUpdate and compares its version code with the app's.
 */
public class UpdateUtil {

	/**
	 * A newer version shows its title and informations with OK opening downloadPath; otherwise a
	 * toast when toastWhenCurrent.
	 */
	public static void checkUpdate(final boolean toastWhenCurrent) {
		HttpUtil.doPost(Http.update(), new Request(), new HttpUtil.OnResultListener.OnResponseListener<ApplicationUpdate>() {
			@Override
			public void onResult(final ApplicationUpdate update) {
				// Strictly greater: a server code of 5 against an installed 5 counts as current
				// and goes to the toast branch.
				if (update.versonCode > getVersionCode()) {
					StringBuilder text = new StringBuilder();
					// Each information's text is followed by a newline, so two entries "a" and "b"
					// give "a\nb\n".
					for (ApplicationUpdate.Information information : update.informations) {
						text.append(information.getText()).append('\n');
					}
					DialogUtil.showConfirm(update.title, text.toString(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							KActivity.showIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(update.downloadPath)));
						}
					}, null);
				} else if (toastWhenCurrent) {
					ToastUtil.show("当前已经是最新版本");
				}
			}

			@Override
			protected void onCancelDialog() {
			}
		});
	}

	private static int getVersionCode() {
		try {
			KActivity activity = KActivity.getInstance();
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives 0, so any positive server code then counts as newer.
			return 0;
		}
	}
}
