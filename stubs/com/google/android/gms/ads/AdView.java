/*
 * Stand-in for the Google Mobile Ads banner view. It is a plain empty View that
 * takes the size set with setAdSize; it never goes to the network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // nothing is loaded, so the id is not needed
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * The SDK throws when the ad size or ad unit id is unset before loadAd, whereas here nothing
     * is checked.
     */
    public void loadAd(AdRequest adRequest) {
        // no ad is loaded
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /**
     * Measures to the ad size (dp turned into pixels), or 0 x 0 before a size is set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            w = (int) (adSize.width * density + 0.5f);
            h = (int) (adSize.height * density + 0.5f);
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
