/*
 * Routes a login request to the platform helper chosen by matching the platform string against the
 * OAuthPlatform constants, in either the plain or the dialog style, and hands the listener on
 * unchanged. setDefaultRedirectUrl writes one URL into the static REDIRECT_URL of every platform's
 * constants class, so it changes state shared by the whole process rather than per call.
 */
package com.elrotix.oauths.util;

import android.content.Context;

import com.elrotix.oauths.model.OAuthListener;
import com.elrotix.oauths.model.OAuthPlatform;

import oauth.baidu.BaiduConstants;
import oauth.baidu.BaiduUtil;
import oauth.bilibili.BiliBiliConstants;
import oauth.bilibili.BilibiliUtil;
import oauth.google.GoogleConstants;
import oauth.google.GoogleUtil;
import oauth.qq.QQConstants;
import oauth.qq.QQUtil;
import oauth.sina.WeiboConstants;
import oauth.sina.WeiboUtil;
import oauth.weixin.WeixinConstants;
import oauth.weixin.WeixinUtil;
import oauth.youku.YoukuConstants;
import oauth.youku.YoukuUtil;

public class OAuthUtil {

	/**
	 * 最基本的登录方法，按平台名称分发到对应平台的登录实现
	 * @param context
	 * @param platform
	 * @param listener
	 */
	public static final void login(Context context, String platform,
			OAuthListener listener) {
		// Compares with platform.equals, so a null platform throws NullPointerException, while a
		// name matching none of the seven constants, such as "weibo", returns without calling
		// anything or the listener.
		if (platform.equals(OAuthPlatform.QQ)) {
			QQUtil.login(context, listener);
		} else if (platform.equals(OAuthPlatform.WEIXIN)) {
			WeixinUtil.login(context, listener);
		} else if (platform.equals(OAuthPlatform.GOOGLE)) {
			GoogleUtil.login(context, listener);
		} else if (platform.equals(OAuthPlatform.WEIBO)) {
			WeiboUtil.login(context, listener);
		} else if (platform.equals(OAuthPlatform.BILIBILI)) {
			BilibiliUtil.login(context, listener);
		} else if (platform.equals(OAuthPlatform.YOUKU)) {
			YoukuUtil.login(context, listener);
		} else if (platform.equals(OAuthPlatform.BAIDU)){
			BaiduUtil.login(context, listener);
		}
	}

	/**
	 * 目前与login相同
	 * @param context
	 * @param platform
	 * @param listener
	 */
	public static final void loginInWebActiviy(Context context, String platform,
			OAuthListener listener){
		// Delegates to login, so it uses the same dispatch chain and the same null and
		// unknown-platform behaviour.
		login(context, platform, listener);
	}
	
	/**
	 * 登录方法，以对话框方式登录
	 * 
	 * @param context
	 * @param platform
	 * @param listener
	 */
	public static final void loginInDialog(Context context, String platform,
			OAuthListener listener) {
		// Same matching as login, but each branch calls the helper's loginInDialog; keep both
		// chains in step when a platform is added.
		if (platform.equals(OAuthPlatform.QQ)) {
			QQUtil.loginInDialog(context, listener);
		} else if (platform.equals(OAuthPlatform.WEIXIN)) {
			WeixinUtil.loginInDialog(context, listener);
		} else if (platform.equals(OAuthPlatform.GOOGLE)) {
			GoogleUtil.loginInDialog(context, listener);
		} else if (platform.equals(OAuthPlatform.WEIBO)) {
			WeiboUtil.loginInDialog(context, listener);
		} else if (platform.equals(OAuthPlatform.BILIBILI)) {
			BilibiliUtil.loginInDialog(context, listener);
		} else if (platform.equals(OAuthPlatform.YOUKU)) {
			YoukuUtil.loginInDialog(context, listener);
		} else if (platform.equals(OAuthPlatform.BAIDU)){
			BaiduUtil.loginInDialog(context, listener);
		}
	}

	/**
	 * Assigns one URL to all seven constants classes; there is no per-platform value here, and a
	 * later call replaces every one.
	 */
	public static final void setDefaultRedirectUrl(String url)
	{
		QQConstants.REDIRECT_URL = url;
		WeixinConstants.REDIRECT_URL = url;
		WeiboConstants.REDIRECT_URL = url;
		GoogleConstants.REDIRECT_URL = url;
		YoukuConstants.REDIRECT_URL = url;
		BaiduConstants.REDIRECT_URL = url;
		BiliBiliConstants.REDIRECT_URL = url;
	}
}
