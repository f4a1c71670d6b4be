// Stand-in for the Dropbox SDK (not available here): the credential sign-in gives, an access token
// for one app key. toString() writes it as text that f.h(text) reads back.
package i1;

public class a_2 {

    /** Reads a credential back from the text its toString() wrote. */
    public static final Reader f = new Reader();

    private static final String PREFIX = "dropbox-credential:";

    private final String accessToken;
    private final String appKey;

    public a_2(String accessToken, String appKey) {
        if (accessToken == null || accessToken.length() == 0 || appKey == null
                || appKey.length() == 0) {
            throw new IllegalArgumentException("access token and app key are required");
        }
        this.accessToken = accessToken;
        this.appKey = appKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The prefix, the app key, "/" and the access token; sign-in's tokens hold no "/". */
    @Override
    public String toString() {
        // Dropbox's credential writes JSON instead, which also holds a refresh token, an expiry
        // time and an app secret that this stub lacks.
        return PREFIX + appKey + "/" + accessToken;
    }

    public static class Reader {

        /** Throws h1.a_2 for any text that is not a credential's toString(). */
        public a_2 h(String text) throws h1.a_2 {
            if (text == null || !text.startsWith(PREFIX) || text.lastIndexOf('/') <= PREFIX.length()
                    || text.endsWith("/")) {
                throw new h1.a_2("not a credential: " + text);
            }
            int slash = text.lastIndexOf('/');
            return new a_2(text.substring(slash + 1), text.substring(PREFIX.length(), slash));
        }
    }
}
