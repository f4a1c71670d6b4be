// Stand-in for the Dropbox SDK (not available here): the auth calls of a client.
package l1;

import e1.LocalStore;
import e1.j_2;

public class AuthRoutes {

    private final LocalStore store;
    private final String token;

    AuthRoutes(LocalStore store, String token) {
        this.store = store;
        this.token = token;
    }

    /** Revokes the client's access token; every later call with it fails. */
    public void a() throws j_2 {
        store.revoke(token);
    }
}
