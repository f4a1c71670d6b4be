/*
 * Stand-in for the Google Mobile Ads AdRequest. It carries nothing; it only
 * exists so the app can build a request and hand it to the ad stand-ins.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
