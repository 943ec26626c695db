// Stand-in for the Baidu sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.baidu;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class BaiduUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.BAIDU, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.BAIDU, listener);
	}
}
