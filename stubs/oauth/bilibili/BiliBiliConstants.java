// Stand-in for the Bilibili sign-in SDK's settings, which are not rebuilt here.
package oauth.bilibili;

public class BiliBiliConstants {
	public static String REDIRECT_URL;
}
