// Stand-in for the sign-in platforms' SDKs (QQ, Weibo, Google, Bilibili, Baidu, Weixin, Youku), which
// are not rebuilt here: the code all seven oauth.*Util stand-ins share, a plain dialog asking for the
// account name.
package oauth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthUser;

public class SignInDialog {

	/**
	 * Asks for the account name; OK with a name gives listener.onLogin a user of that platform with
	 * the name as openID and nickname, OK with an empty name gives listener.onError.
	 */
	public static void show(Context context, final String platform, final OAuthListener listener) {
		final EditText name = new EditText(context);
		name.setId(android.R.id.edit);
		name.setSingleLine();
		name.setHint("account name");
		new AlertDialog.Builder(context)
				.setTitle("Sign in : " + platform)
				.setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String account = name.getText().toString();
						if (account.length() == 0) {
							listener.onError(new Exception("no account name given for " + platform));
							return;
						}
						OAuthUser user = new OAuthUser();
						user.platform = platform;
						user.openID = account;
						user.nickname = account;
						listener.onLogin(user);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
