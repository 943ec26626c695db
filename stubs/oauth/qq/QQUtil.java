// Stand-in for the QQ sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.qq;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class QQUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.QQ, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.QQ, listener);
	}
}
