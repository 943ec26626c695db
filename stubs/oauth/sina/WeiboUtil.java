// Stand-in for the Sina Weibo sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.sina;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class WeiboUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.WEIBO, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.WEIBO, listener);
	}
}
