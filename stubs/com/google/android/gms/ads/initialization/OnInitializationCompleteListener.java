/*
 * Stand-in for the Google Mobile Ads initialization listener, called by the
 * MobileAds stand-in once initialize is done.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
