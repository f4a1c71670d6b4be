/*
 * Stand-in for the Google Mobile Ads interstitial. load never finds an ad: it
 * reports "no ad" through the callback's onAdFailedToLoad, so no instance is
 * ever handed out.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        if (callback != null) {
            // This call happens before load returns, whereas the SDK reports the outcome later.
            callback.onAdFailedToLoad(new LoadAdError("no ad"));
        }
    }

    public void show(Activity activity) {
        // there is never an ad to show
    }
}
