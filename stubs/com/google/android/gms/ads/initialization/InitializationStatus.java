/*
 * Stand-in for the Google Mobile Ads initialization status. It carries nothing;
 * it is only what MobileAds.initialize hands to its listener.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
