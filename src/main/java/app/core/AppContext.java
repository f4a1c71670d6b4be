/*
 * Keeps the running Application in a static field so code without a Context can reach it through
 * get(). isPaid counts any non-empty value stored under PREMIUM_SKU as bought.
 */
package app.core;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest; hands out the application context.
 */
public class AppContext extends Application {
	private static AppContext instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, get() returns null.
		instance = this;
	}

	public static Context get() {
		return instance;
	}

	/**
	 * True once the premium product has been recorded as bought.
	 */
	public boolean isPaid() {
		return !SecurePrefs.getPlain(AdConfig.PREMIUM_SKU).equals("");
	}
}
