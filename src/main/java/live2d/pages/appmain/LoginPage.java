/*
 * Builds the login button panel. Each click handler passes the current activity and a fresh
 * callback to one provider's login utility. On success the callback hands the user to the listener
 * given at construction and then hides the sliding menu, or shows the user in a toast when no
 * listener was given. Login errors from every provider end in the same toast with the exception
 * message.
 */
package live2d.pages.appmain;

import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.ToastUtil;
import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthUser;

import elrotix.wallpaper.live2d.R;

import oauth.baidu.BaiduUtil;
import oauth.bilibili.BilibiliUtil;
import oauth.google.GoogleUtil;
import oauth.qq.QQUtil;
import oauth.sina.WeiboUtil;
import oauth.weixin.WeixinUtil;
import oauth.youku.YoukuUtil;

@KLink(layout = R.layout.login_layout)
public class LoginPage {
	
	/**
	 * May be null; the callback checks it on each successful login, so a null listener falls back
	 * to a toast instead of throwing.
	 */
	private OAuthListener listener;
	
	public LoginPage(OAuthListener listener){
		this.listener = listener;
	}
	
	@KLink(id=R.id.login_action_qq)
	public void onQQLogin(){
		QQUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	@KLink(id=R.id.login_action_sina)
	public void onSinaLogin(){
		WeiboUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	@KLink(id=R.id.login_action_google)
	public void onGoogleLogin(){
		GoogleUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	@KLink(id=R.id.login_action_bilibili)
	public void onBilibiliLogin(){
		BilibiliUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	@KLink(id=R.id.login_action_baidu)
	public void onBaiduLogin(){
		BaiduUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	@KLink(id=R.id.login_action_weixin)
	public void onWeixinLogin(){
		WeixinUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	@KLink(id=R.id.login_action_youku)
	public void onYoukuLogin(){
		YoukuUtil.login(KActivity.getInstance(), getUserListener());
	}
	
	/**
	 * A new callback is made on each button press, and it reads the listener field when the login
	 * completes, not when the callback is created.
	 */
	private final OAuthListener getUserListener(){
		return new OAuthListener() {
			@Override
			public void onLogin(OAuthUser user) {
				if(listener != null){
					listener.onLogin(user);
					// Forwards the user first, then closes the menu that holds the login buttons.
					MainPage.showContent();
				}
				else{
					ToastUtil.show(user);					
				}
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.show("Exception : " + e.getMessage());
			}
		};
	}
}
