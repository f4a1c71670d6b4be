/*
 * Answers purchase checks by decrypting a product's stored value and comparing it with "YES". It
 * also wraps two platform queries: whether external storage is mounted and whether an intent has
 * an activity to receive it.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.core.AdConfig;
import app.core.Product;
import app.core.SecurePrefs;

/**
 * Purchase state and small platform checks. A purchase is a product SKU stored as "YES" through
 * SecurePrefs.putEncrypted.
 */
public class AppHelper {

	public static boolean isPremium(Activity act) {
		return SecurePrefs.getDecrypted(AdConfig.PREMIUM_SKU, act).equals("YES");
	}

	/**
	 * True when any in-app product has been recorded as bought.
	 */
	public static boolean isPurchased(Activity act) {
		// Only products typed "inapp_purchase" count, and the first one stored as "YES" ends the
		// loop.
		for (Product p : AdConfig.getProducts()) {
			if (p.getType().equals("inapp_purchase") && SecurePrefs.getDecrypted(p.getSku(), act).equals("YES")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Supporters are users who bought any product.
	 */
	public static boolean isSupporter(Activity act) {
		return isPurchased(act);
	}

	public static void removePremium(Activity act) {
		SecurePrefs.putPlain(AdConfig.PREMIUM_SKU, "");
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The authority of the FileProvider declared in the manifest.
	 */
	public static String getFileProviderAuthority(Context context) {
		return context.getPackageName() + ".fileprovider";
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		// resolveActivity returns null when no activity can handle the intent, so checking first
		// avoids an ActivityNotFoundException from startActivity.
		return intent.resolveActivity(context.getPackageManager()) != null;
	}
}
