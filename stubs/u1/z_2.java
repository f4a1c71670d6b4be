// Stand-in for the Dropbox SDK (not available here): an entry of a folder listing, a file
// (zipentry.ZipFileEntry) or a folder (zipentry.ZipFolderEntry).
package u1;

import zipentry.ZipEntryInfo;

public abstract class z_2 extends ZipEntryInfo {

    protected z_2(String name, String path) {
        super(name, path);
    }
}
