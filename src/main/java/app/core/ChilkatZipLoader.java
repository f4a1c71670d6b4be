/*
 * Loads the native library at class initialization; createUnlockedZip calls h with a fixed code,
 * logs the boolean and returns the zip regardless.
 */
package app.core;

import android.util.Log;

import com.chilkatsoft.CkZip;

public class ChilkatZipLoader {
    static {
        // Loads the native Chilkat zip library.
        System.loadLibrary("chilkatzip");
    }
    public static CkZip createUnlockedZip() {
        CkZip zip = new CkZip();

        boolean success = zip.h("YOUR_CHILKAT_UNLOCK_CODE");
        Log.d("test", "" + success);

        return zip;
    }
}
