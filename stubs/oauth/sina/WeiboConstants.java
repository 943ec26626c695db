// Stand-in for the Sina Weibo sign-in SDK's settings, which are not rebuilt here.
package oauth.sina;

public class WeiboConstants {
	public static String REDIRECT_URL;
}
