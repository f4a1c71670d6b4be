// Stand-in for the Dropbox SDK (not available here): an upload of one file in a single request,
// started by a(); the file is stored when the returned upload's d() is called.
package u1;

import java.io.File;

import e1.LocalStore;
import e1.j_2;
import e1.r_2;

public class UploadBuilder {

    private final LocalStore store;
    private final String token;
    private final String path;

    UploadBuilder(LocalStore store, String token, String path) {
        this.store = store;
        this.token = token;
        this.path = path;
    }

    /** The write mode; z0.c, the only one, replaces a file at the path. */
    public UploadBuilder b(z0 mode) {
        return this;
    }

    public r_2<k_2> a() throws j_2 {
        store.checkToken(token);
        return new r_2<k_2>() {
            @Override
            protected k_2 send(File data) throws j_2 {
                store.checkToken(token);
                return k_2.of(path, store.put(data, path, null));
            }
        };
    }
}
