// Stand-in for the Dropbox SDK (not available here): sign-in. It completes at once, without a
// screen: c() makes a new access token for the app key and leaves the credential in
// AuthActivity.r, where a() reads it.
package com.dropbox.core.android;

import android.content.Context;

import e1.LocalStore;
import util.RequestConfig;

public class a_2 {

    public static void c(Context context, String appKey, RequestConfig config) {
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("an app key is required");
        }
        AuthActivity.r = new i1.a_2(LocalStore.newToken(), appKey);
    }

    /** The credential of the last sign-in, or null when there is none. */
    public static i1.a_2 a() {
        return AuthActivity.r;
    }
}
