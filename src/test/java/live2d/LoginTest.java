/*
 * Drives the app's sign-in flows under Robolectric against the StubServer obtained from
 * TestSupport. Each platform button opens a name dialog, and signIn fills in and confirms
 * whichever dialog was shown last, so it must run right after the click that opens that dialog.
 * The tests check that a signed-in user is saved locally, is registered on the server and is
 * restored by a fresh activity, and that an empty name gives an error toast and saves nothing.
 * They also call OAuthUtil directly to check dispatch by platform name, the refusal of names it
 * does not accept, and that one call sets every platform's redirect URL.
 */
package live2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotix.android.KActivity;
import com.elrotix.android.views.KViewFlipper;
import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;
import com.elrotix.oauths.model.OAuthUser;
import com.elrotix.oauths.util.OAuthUtil;

import elrotix.wallpaper.live2d.R;

import live2d.server.StubServer;

import oauth.baidu.BaiduConstants;
import oauth.bilibili.BiliBiliConstants;
import oauth.google.GoogleConstants;
import oauth.qq.QQConstants;
import oauth.sina.WeiboConstants;
import oauth.weixin.WeixinConstants;
import oauth.youku.YoukuConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Login button ids, index-aligned with PLATFORMS: clicking BUTTONS[i] must yield a user whose
	 * platform is PLATFORMS[i], so reordering one array without the other breaks the first test.
	 */
	private static final int[] BUTTONS = { R.id.login_action_qq, R.id.login_action_sina,
			R.id.login_action_google, R.id.login_action_bilibili, R.id.login_action_baidu,
			R.id.login_action_weixin, R.id.login_action_youku };
	/**
	 * Also iterated on its own in the OAuthUtil test, so every entry must be a name that
	 * OAuthUtil.login and loginInDialog accept.
	 */
	private static final String[] PLATFORMS = { OAuthPlatform.QQ, OAuthPlatform.WEIBO,
			OAuthPlatform.GOOGLE, OAuthPlatform.BILIBILI, OAuthPlatform.BAIDU,
			OAuthPlatform.WEIXIN, OAuthPlatform.YOUKU };

	/** Types the name into the sign-in dialog shown last and presses OK. */
	private static void signIn(String name) {
		// Takes the latest dialog rather than a handle, so any dialog opened between the click and
		// this call would receive the name instead.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void eachMenuButtonSignsInThroughTheServerAndIsShownAtNextStart() throws Exception {
		StubServer server = TestSupport.server();
		ElrotixActivity app = TestSupport.startApp();
		TextView userName = app.findViewById(R.id.user_page_name);
		// the login buttons live in the menu: signing in leaves the page shown alone
		KViewFlipper pages = TestSupport.find(app.findViewById(R.id.sliding_menu), KViewFlipper.class);
		app.findViewById(R.id.menu_folder).performClick();
		for (int i = 0; i < BUTTONS.length; i++) {
			// A distinct name per platform, loginTest0 to loginTest6, lets each iteration tell its
			// own result from the one left by the iteration before.
			String name = "loginTest" + i;
			app.findViewById(R.id.login_platforms).findViewById(BUTTONS[i]).performClick();
			signIn(name);
			// Sign-in completes asynchronously, so the test polls until the user page shows the
			// new name before it reads the saved user.
			TestSupport.waitUntil(() -> name.equals(userName.getText().toString()));
			// KActivity.load returns the locally persisted user; both openID and nickname are
			// expected to be the typed name.
			OAuthUser saved = KActivity.load(OAuthUser.class);
			assertEquals(PLATFORMS[i], saved.platform);
			assertEquals(name, saved.openID);
			assertEquals(name, saved.nickname);
			// Matches on ID, platform and openID together, so a user left by an earlier iteration
			// under another platform cannot satisfy the check.
			assertTrue(server.users.stream().anyMatch(u -> u.ID == saved.ID
					&& u.platform.equals(saved.platform) && u.openID.equals(name)));
		}
		// After seven sign-ins the flipper still holds 2 children, which shows that sign-in
		// neither pushed nor popped a page.
		assertEquals(2, pages.getChildCount());
		// A second activity start must restore the last signed-in user, loginTest6 from index 6.
		ElrotixActivity again = TestSupport.startApp();
		assertEquals("loginTest6", ((TextView) again.findViewById(R.id.user_page_name)).getText().toString());
	}

	@Test
	public void emptyNameToastsTheError() throws Exception {
		ElrotixActivity app = TestSupport.startApp();
		app.findViewById(R.id.login_action_google).performClick();
		signIn("");
		// The failure is reported asynchronously as a toast beginning with the asserted prefix, so
		// the test waits for that toast.
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Exception : "));
		// A failed sign-in leaves no user persisted.
		assertNull(KActivity.load(OAuthUser.class));
	}

	@Test
	public void oauthUtilDispatchesByPlatformNameAndSetsEveryRedirectUrl() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener store a result that the loop can read,
		// because a local captured by an inner class must be effectively final.
		OAuthUser[] got = new OAuthUser[1];
		OAuthListener listener = new OAuthListener() {
			@Override
			public void onLogin(OAuthUser user) {
				got[0] = user;
			}

			@Override
			public void onError(Exception ex) {
				// Any error during these logins fails the test at once, so the refusal checks
				// below also prove that onError is not called.
				throw new AssertionError(ex);
			}
		};
		// Runs the same checks through both entry points, login and loginInDialog.
		for (boolean inDialog : new boolean[] { false, true }) {
			for (String platform : PLATFORMS) {
				// Cleared so that the wait below can only end on this iteration's callback.
				got[0] = null;
				if (inDialog) {
					OAuthUtil.loginInDialog(activity, platform, listener);
				} else {
					OAuthUtil.login(activity, platform, listener);
				}
				signIn("me");
				TestSupport.waitUntil(() -> got[0] != null);
				assertEquals(platform, got[0].platform);
			}
			got[0] = null;
			// Snapshot of the latest dialog, used to prove that the next call opens no new one.
			Object last = ShadowAlertDialog.getLatestAlertDialog();
			if (inDialog) {
				// These names are expected to be refused: no new dialog appears and the listener
				// is never called.
				OAuthUtil.loginInDialog(activity, "sina", listener);
			} else {
				OAuthUtil.login(activity, "weibo", listener);
			}
			assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
			assertNull(got[0]);
		}

		// One call is expected to set the redirect URL exposed by each platform's constants class;
		// the loop checks all seven.
		OAuthUtil.setDefaultRedirectUrl("http://localhost/back");
		for (String url : new String[] { QQConstants.REDIRECT_URL, WeiboConstants.REDIRECT_URL,
				GoogleConstants.REDIRECT_URL, BiliBiliConstants.REDIRECT_URL,
				BaiduConstants.REDIRECT_URL, WeixinConstants.REDIRECT_URL,
				YoukuConstants.REDIRECT_URL }) {
			assertEquals("http://localhost/back", url);
		}
	}
}
