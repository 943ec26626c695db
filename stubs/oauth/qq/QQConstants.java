// Stand-in for the QQ sign-in SDK's settings, which are not rebuilt here.
package oauth.qq;

public class QQConstants {
	public static String REDIRECT_URL;
}
