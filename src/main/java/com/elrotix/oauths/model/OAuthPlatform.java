/*
 * Defines the exact, case-sensitive platform strings OAuthUtil compares against; the Weibo key is
 * "sina weibo", with a space.
 */
package com.elrotix.oauths.model;

public class OAuthPlatform {
	public static final String QQ = "qq";
	public static final String WEIXIN = "weixin";
	public static final String GOOGLE = "google";
	public static final String WEIBO = "sina weibo";
	public static final String BILIBILI = "bilibili";
	public static final String YOUKU = "youku";
	public static final String BAIDU = "baidu";
}
