// Stand-in for the Dropbox SDK (not available here): a download of one Dropbox path, started by b().
package u1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import e1.LocalStore;
import e1.i_2;
import e1.j_2;

/**
 * Reads the file from a local folder, unlike the Dropbox SDK, which downloads from Dropbox.
 */
public class DownloadBuilder {

    private final LocalStore store;
    private final String token;
    private final String path;

    DownloadBuilder(LocalStore store, String token, String path) {
        this.store = store;
        this.token = token;
        this.path = path;
    }

    public i_2<k_2> b() throws j_2 {
        store.checkToken(token);
        File file = store.resolve(path);
        if (file.isDirectory()) {
            throw new j_2("path/not_file: " + path);
        }
        try {
            return new i_2<k_2>(new FileInputStream(file));
        } catch (FileNotFoundException ex) {
            throw new j_2("path/not_found: " + path, ex);
        }
    }
}
