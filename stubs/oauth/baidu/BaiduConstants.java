// Stand-in for the Baidu sign-in SDK's settings, which are not rebuilt here.
package oauth.baidu;

public class BaiduConstants {
	public static String REDIRECT_URL;
}
