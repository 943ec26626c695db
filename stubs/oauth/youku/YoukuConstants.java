// Stand-in for the Youku sign-in SDK's settings, which are not rebuilt here.
package oauth.youku;

public class YoukuConstants {
	public static String REDIRECT_URL;
}
