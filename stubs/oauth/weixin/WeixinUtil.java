// Stand-in for the Weixin sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.weixin;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class WeixinUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.WEIXIN, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.WEIXIN, listener);
	}
}
