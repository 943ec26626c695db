// Stand-in for the Youku sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.youku;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class YoukuUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.YOUKU, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.YOUKU, listener);
	}
}
