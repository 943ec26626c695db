/*
 * Drives the main screen: a sliding menu whose content is a view flipper of stacked pages,
 * starting with the project list. onLinkInit creates the flipper, embeds the login panel, restores
 * a saved user into the header views and opens the menu on first launch. The flipper and menu are
 * static, so the static helpers other pages call to push, pop or toggle views depend on that setup
 * having run. A provider login is then sent to the server, and the server's user is stored and
 * shown on success.
 */
package live2d.pages.appmain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elrotix.android.KActivity;
import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.DialogUtil;
import com.elrotix.android.utils.HttpUtil;
import com.elrotix.android.utils.PhoneUtil;
import com.elrotix.android.utils.RMS;
import com.elrotix.android.utils.ToastUtil;
import com.elrotix.android.utils.WebActivity;
import com.elrotix.android.views.KViewFlipper;
import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthUser;

import elrotix.wallpaper.live2d.R;

import live2d.ElrotixActivity;
import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.pages.models.ProjectList;
import live2d.pages.upload.ProjectEditor;
import live2d.util.Http;
import live2d.util.ImageCacheUtil;
import live2d.util.UpdateUtil;

@KLink(layout=R.layout.activity_main)
public class MainPage {
	
	/**
	 * Key for the stored flag; once onLinkInit saves true under it, the menu is no longer opened
	 * automatically at start.
	 */
	private static final String FLAG_FIRST_TIME = "first time";
	
	/**
	 * Time of the last back press that only showed the exit hint; it starts at zero, so the first
	 * such press always shows the hint.
	 */
	private long lastCheckTime;
	/**
	 * Static and shared by every instance; it is assigned only in onLinkInit, so showNext, back
	 * and setOnBackListener throw a NullPointerException if called earlier.
	 */
	private static KViewFlipper viewFlipper;
	
	@KLink(id = R.id.sliding_menu)
	private static SlidingMenu slidingMenu;
	
	@KLink(id = R.id.user_page_name)
	private TextView user_name;
	@KLink(id = R.id.user_page_logo)
	private ImageView user_logo;
	@KLink(id = R.id.login_platforms)
	private View login_platforms;
	@KLink(id=R.id.current_app_version)
	private TextView current_app_version;
	
	public MainPage(){
	}
	
	public void onLinkInit(Context context){
		viewFlipper = new KViewFlipper(context);
		viewFlipper.init(new View[]{KActivity.initView(new ProjectList())});
		// The flipper becomes the menu's content panel, so showContent reveals whichever page is
		// on top of the flipper.
		slidingMenu.setContent(viewFlipper);
		LoginPage loginPage = new LoginPage(new OAuthListener() {
			@Override
			public void onLogin(OAuthUser user) {
				onUserLogin(user);
			}

			@Override
			public void onError(Exception e) {
				ToastUtil.show("发生错误 : " + e.getMessage());
			}
		});
		// The login buttons inside the menu are bound to a LoginPage whose listener calls
		// onUserLogin, so a provider login also triggers the server login.
		KActivity.fillView(login_platforms, loginPage);
		OAuthUser user = ElrotixActivity.load(OAuthUser.class);
		if(user != null){
			user_name.setText(user.nickname);
			ImageCacheUtil.display(user.avatar, user_logo);
		}
		// A failure reading the version name is only logged; the label keeps its layout text and
		// setup continues.
		try {
			current_app_version.setText(PhoneUtil.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean isFirstTime = RMS.getBoolean(context, FLAG_FIRST_TIME);
		// The flag is saved before the menu opens, so the menu and the swipe hint appear only
		// while the stored flag is not yet true.
		if(!isFirstTime){
			RMS.save(context, FLAG_FIRST_TIME, true);
			showMenu();
			ToastUtil.show("向右滑动 ,点击标题栏 , 或者使用[菜单按钮] , 都可以打开或者关闭用户菜单");
		}
	}
	
	public final void onUserLogin(OAuthUser user){
		// the login result is applied to the views on the handler's thread
		final Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				Response response = (Response) msg.obj;
				if(response.user != null){
					ElrotixActivity.save(response.user);
					user_name.setText(response.user.nickname);
					ImageCacheUtil.displayICON(response.user.avatar, user_logo);
				}
			}
		};
		// The request carries the provider's user; the reply's user, not this argument, is what
		// gets saved and displayed.
		Request request = new Request();
		request.setUser(user);
		HttpUtil.doPost(Http.login(), request, new HttpUtil.OnResultListener.OnResponseListener<Response>() {
			@Override
			public void onResult(Response t) {
				if(t.isSuccessful()){
					ToastUtil.show("登陆成功 ~");
					handler.obtainMessage(0, t).sendToTarget();
				}
				else{
					ToastUtil.show("登陆失败 : " + t.msg);
				}
			}
			@Override
			public void onException(Exception ex) {
				ToastUtil
						.show("登陆失败 : " + ex.getMessage());
			}
			@Override
			public void onErrorCode(int code) {
				ToastUtil.show("登陆失败 : onErrorCode ---> " + code);
			}
		});
	}
	
	@KLink(id=R.id.current_app_name_action)
	public final void onCheckAppVersion() {
		UpdateUtil.checkUpdate(true);
	}
	
	@KLink(id=R.id.app_update_trello)
	public final void onShowTrello() {
		String url = "http://blog.example/live2d";
		WebActivity.show(ElrotixActivity.getInstance(), url, new WebActivity.OnUrlListener() {
			@Override
			public boolean isDone(WebView view, String url) {
				return false;
			}
		});
	}
	
	@KLink(id = R.id.upload_condition_rule_action)
	public final void onHelp (){
		WebActivity.show(ElrotixActivity.getInstance(),"http://tieba.baidu.com/f?kw=live2d" , new WebActivity.OnUrlListener(){

			@Override
			public boolean isDone(WebView view, String url) {
				return false;
			}
			
		});
	}

	@KLink(id = R.id.go_upload_model_action)
	public final void onUploadModel () throws Exception{
		// Uploading needs a saved user; without one a dialog is shown and no page is pushed.
		OAuthUser user = KActivity.load(OAuthUser.class);
		if(user == null){
			DialogUtil.showDialog("需要先登陆", "匿名上传神马邪恶模型是不允许的...");
			return;
		}
		// The editor is pushed onto the flipper first, then the menu is closed so the new page is
		// what the user sees.
		showNext(new ProjectEditor());
		slidingMenu.showContent();
	}
	
	@KLink(id = R.id.share_download_link_button)
	public final void onQRCode (){
		// Copies the download address with the older text-only ClipboardManager API and confirms
		// it with a toast.
		ClipboardManager cmb  =(ClipboardManager)KActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		String url = "http://downloads.example/live2d-wallpaper.apk";
		cmb.setText(url);
		ToastUtil.show("下载地址已经复制到剪切板");
	}
	
	/**
	 * Always returns true, so every back press counts as handled. In order it closes an open menu,
	 * else pops the top page when more than one is stacked, else exits only if the last hint came
	 * under 2000 ms ago. Example: presses at 10000 and 11500 ms exit; at 10000 and 12500 ms the
	 * second press shows the hint again and resets the timer.
	 */
	public boolean executeKeyBack(){
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} 
		else {
			if (viewFlipper.getChildCount() > 1) {
				viewFlipper.back();
			}
			else {
				if (System.currentTimeMillis() - lastCheckTime < 2000) {
					KActivity.getInstance().finish();
				}
				else {
					lastCheckTime = System.currentTimeMillis();
					ToastUtil.show("再次点击 , 关闭应用");
				}
			}
		}
		return true;
	}

	public final static void showNext(View view) {
		viewFlipper.showNext(view);
	}
	
	/**
	 * Inflates the object's linked layout through KActivity.initView and pushes the resulting
	 * view.
	 */
	public final static void showNext(Object obj) {
		showNext(KActivity.initView(obj));
	}
	
	public final static void back() {
		viewFlipper.back();
	}
	
	public final static void setSlidingMenuOPenListener(SlidingMenu.OnOpenListener listener) {
		slidingMenu.setOnOpenListener(listener);
	}
	public final static void setOnBackListener(KViewFlipper.OnBackListener onBackListener) {
		viewFlipper.setOnBackListener(onBackListener);
	}
	
	public final static void showMenu() {
		slidingMenu.showMenu();
	}
	
	public final static void showContent() {
		slidingMenu.showContent();
	}
	
	public final static void toggleMenu() {
		slidingMenu.toggle();
	}
	
}
