// Stand-in for the Google sign-in SDK's settings, which are not rebuilt here.
package oauth.google;

public class GoogleConstants {
	public static String REDIRECT_URL;
}
