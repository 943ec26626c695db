// Stand-in for the Google sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.google;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class GoogleUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.GOOGLE, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.GOOGLE, listener);
	}
}
