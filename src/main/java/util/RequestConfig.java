/*
 * Holds no fields, so every instance from defaults is interchangeable.
 */
package util;

/**
 * Settings a Dropbox client is made with.
 */
public class RequestConfig {

    /**
     * The settings the app always uses.
     */
    public static RequestConfig defaults() {
        return new RequestConfig();
    }
}
