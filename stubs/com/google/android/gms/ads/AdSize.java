/*
 * Stand-in for the Google Mobile Ads AdSize. It only holds a width and a height
 * in dp, which the AdView stand-in uses to size itself.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    // Sizes are in dp.
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The full given width with a fixed 50 dp banner height.
     */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK derives this height from the width and the device, whereas here it is always 50.
        return new AdSize(width, 50);
    }

    /**
     * The full given width, using maxHeight as the height.
     */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
