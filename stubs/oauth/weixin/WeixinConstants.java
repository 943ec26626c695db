// Stand-in for the Weixin sign-in SDK's settings, which are not rebuilt here.
package oauth.weixin;

public class WeixinConstants {
	public static String REDIRECT_URL;
}
