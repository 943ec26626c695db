// Stand-in for the Bilibili sign-in SDK, which is not rebuilt here: a plain dialog asking for the account name.
package oauth.bilibili;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.SignInDialog;

public class BilibiliUtil {

	public static void login(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.BILIBILI, listener);
	}

	public static void loginInDialog(Context context, OAuthListener listener) {
		SignInDialog.show(context, OAuthPlatform.BILIBILI, listener);
	}
}
