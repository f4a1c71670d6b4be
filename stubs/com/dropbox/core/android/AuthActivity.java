// Stand-in for the Dropbox SDK (not available here): where the sign-in stand-in leaves its result.
// No sign-in screen exists here, so this is a plain holder.
package com.dropbox.core.android;

public class AuthActivity {

    /** The credential of the last sign-in, or null. */
    public static i1.a_2 r;
}
