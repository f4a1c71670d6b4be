/*
 * Stand-in for the Google Mobile Ads load error. It only carries the message
 * that the ad stand-ins report when no ad is available.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
