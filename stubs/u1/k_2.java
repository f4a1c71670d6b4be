// Stand-in for the Dropbox SDK (not available here): a file in the account, as listings and
// uploads report it. Dropbox files carry no comment, so it is "".
package u1;

import java.io.File;
import java.util.Date;

import zipentry.ZipFileEntry;

public class k_2 extends ZipFileEntry {

    public k_2(String name, String path, Date modified, long size) {
        super(name, path, "", modified, size);
    }

    /** The entry for the local file that holds the Dropbox path. */
    static k_2 of(String path, File file) {
        return new k_2(file.getName(), path, new Date(file.lastModified()), file.length());
    }
}
