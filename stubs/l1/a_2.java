// Stand-in for the Dropbox SDK (not available here): a Dropbox client for one credential, working
// on the local folder of e1.LocalStore.
package l1;

import e1.LocalStore;
import u1.FileRoutes;
import util.RequestConfig;

public class a_2 implements listener.Listener {

    private final AuthRoutes auth;
    private final FileRoutes files;

    public a_2(RequestConfig config, i1.a_2 credential) {
        if (config == null || credential == null) {
            throw new IllegalArgumentException("a config and a credential are required");
        }
        LocalStore store = LocalStore.open();
        auth = new AuthRoutes(store, credential.getAccessToken());
        files = new FileRoutes(store, credential.getAccessToken());
    }

    @Override
    public AuthRoutes a() {
        return auth;
    }

    @Override
    public FileRoutes b() {
        return files;
    }
}
