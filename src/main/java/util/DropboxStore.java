/*
 * Keeps one process-wide value behind static synchronized methods: store replaces it, clear drops
 * it, and each getListener call builds a new l1.a_2 from it rather than sharing one.
 */
package util;

/**
 * Holds the Dropbox credential of the signed-in account and builds clients for it.
 */
public class DropboxStore {
    private static i1.a_2 credential;

    public static synchronized void store(i1.a_2 newCredential) {
        credential = newCredential;
    }

    /**
     * A new client for the stored credential, or null when none is stored.
     */
    public static synchronized l1.a_2 getListener() {
        if (credential == null) {
            return null;
        }
        return new l1.a_2(RequestConfig.defaults(), credential);
    }

    public static synchronized void clear() {
        credential = null;
    }
}
