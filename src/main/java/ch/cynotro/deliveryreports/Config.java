/*
 * Shared app constants. FILE_PREFIX links the backup provider's names and its cleanup, LOG is read
 * by other classes, and DEMO evaluates to false for any build.
 */
package ch.cynotro.deliveryreports;

public class Config {

	public static final boolean DEMO = !BuildConfig.DEBUG && false;
	public static final boolean DEMO_W_INCOMING = false;

	
	public static final String FILE_PREFIX = "deliveryreports_";
	public static final String STORE = "cynotro";
	
	public static final String WEBSITE_URL = "http://deliveryreports-app.example/deliveryreports";
	public static boolean LOG = false;
	public static final String APK_URL = "http://deliveryreports-app.example/latest/deliveryreports.apk";
}
