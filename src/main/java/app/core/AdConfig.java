/*
 * Holds app-wide tuning values as mutable statics that other code reads, plus a storage permission
 * check and the list of products for sale.
 */
package app.core;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Ad, review and upgrade settings, and the products offered for sale.
 */
public class AdConfig {
	/** The premium in-app product. */
	public static final String PREMIUM_SKU = "2019042301";

	/** Interstitials show at the 3rd use, then every 5th. */
	public static int interstitialStart = 3;
	public static int interstitialEvery = 5;
	/** The review dialog shows at the 5th use, then every 10th. */
	public static int reviewStart = 5;
	public static int reviewEvery = 10;
	/** The upgrade prompt shows at launch once the use counter passes this. */
	public static int upgradeAfter = 10;
	/** 0 anchored adaptive, 1 inline adaptive, 2 large banner. */
	public static int bannerMode = 0;
	public static int bannerMinHeight = 50;
	/** The free version compresses at most this many items at once. */
	public static int maxFreeFiles = 5;

	/**
	 * Goes through AppContext.get(), so it works only after AppContext.onCreate has stored the
	 * instance.
	 */
	public static boolean hasStoragePermission() {
		return AppContext.get().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Builds a new list on each call, so callers may change it freely. The premium entry passes
	 * PREMIUM_SKU as both its id and its sku.
	 */
	public static ArrayList<Product> getProducts() {
		ArrayList<Product> products = new ArrayList<Product>();
		products.add(new Product("inapp_purchase", PREMIUM_SKU, PREMIUM_SKU, "Premium",
				"No ads, no file limit, zip settings and password protection"));
		return products;
	}
}
