/*
 * Key and secret fields that Request inherits.
 */
package live2d.http.models;

/**
 * @ClassName AppKey
 */
public class AppKey {
	public String key = "YOUR_APP_KEY", secret = "YOUR_APP_SECRET";
}
