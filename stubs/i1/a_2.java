// Stand-in for the Dropbox SDK (not available here): the credential sign-in gives, an access token
// for one app key. toString() writes it as text that f.h(text) reads back.
package i1;

public class a_2 {

    /** Reads a credential back from the text its toString() wrote. */
    public static final Reader f = new Reader();

    private static final String TOKEN_START = "{\"access_token\":\"";
    private static final String KEY_START = ",\"app_key\":\"";
    private static final String END = "}";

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

    @Override
    public String toString() {
        return TOKEN_START + escape(accessToken) + "\"" + KEY_START + escape(appKey) + "\"" + END;
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static class Reader {

        /** Throws h1.a_2 for any text that is not a credential's toString(). */
        public a_2 h(String text) throws h1.a_2 {
            if (text == null) {
                throw new h1.a_2("no credential text");
            }
            int[] at = {0};
            skip(text, at, TOKEN_START);
            String token = readValue(text, at);
            skip(text, at, KEY_START);
            String key = readValue(text, at);
            skip(text, at, END);
            if (at[0] != text.length() || token.length() == 0 || key.length() == 0) {
                throw new h1.a_2("not a credential: " + text);
            }
            return new a_2(token, key);
        }

        private static void skip(String text, int[] at, String expected) throws h1.a_2 {
            if (!text.startsWith(expected, at[0])) {
                throw new h1.a_2("not a credential: " + text);
            }
            at[0] += expected.length();
        }

        /** Reads an escaped value up to and including its closing quote. */
        private static String readValue(String text, int[] at) throws h1.a_2 {
            StringBuilder value = new StringBuilder();
            int i = at[0];
            while (i < text.length()) {
                char c = text.charAt(i++);
                if (c == '"') {
                    at[0] = i;
                    return value.toString();
                }
                if (c == '\\') {
                    if (i == text.length() || (text.charAt(i) != '\\' && text.charAt(i) != '"')) {
                        throw new h1.a_2("not a credential: " + text);
                    }
                    c = text.charAt(i++);
                }
                value.append(c);
            }
            throw new h1.a_2("not a credential: " + text);
        }
    }
}
