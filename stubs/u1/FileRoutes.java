// Stand-in for the Dropbox SDK (not available here): the file calls of a client. Listings come in
// pages of PAGE_SIZE entries, sorted by name; uploads go in one request (h) or in a session of
// start (m), append (j) and finish (k).
package u1;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import e1.LocalStore;
import e1.j_2;
import e1.r_2;
import zipentry.ZipFolderEntry;

public class FileRoutes {

    /**
     * Pages hold at most two entries in this stub, so even small folders need several e(cursor)
     * calls; Dropbox's folder listings return far larger pages.
     */
    public static final int PAGE_SIZE = 2;

    private final LocalStore store;
    private final String token;

    public FileRoutes(LocalStore store, String token) {
        this.store = store;
        this.token = token;
    }

    /** The first page of the folder's entries. */
    public v_2 c(String path) throws j_2 {
        return list(path, 0);
    }

    /** The page after the one the cursor came with. */
    public v_2 e(String cursor) throws j_2 {
        int colon = cursor == null ? -1 : cursor.indexOf(':');
        if (colon < 0) {
            throw new j_2("reset: bad cursor " + cursor);
        }
        try {
            return list(cursor.substring(colon + 1), Integer.parseInt(cursor.substring(0, colon)));
        } catch (NumberFormatException ex) {
            throw new j_2("reset: bad cursor " + cursor, ex);
        }
    }

    private v_2 list(String path, int from) throws j_2 {
        store.checkToken(token);
        File folder = store.resolve(path);
        File[] files = folder.listFiles();
        if (files == null) {
            throw new j_2((folder.exists() ? "path/not_folder: " : "path/not_found: ") + path);
        }
        if (from < 0 || from > files.length) {
            throw new j_2("reset: bad cursor for " + path);
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                int order = lhs.getName().compareToIgnoreCase(rhs.getName());
                return order != 0 ? order : lhs.getName().compareTo(rhs.getName());
            }
        });
        int to = Math.min(from + PAGE_SIZE, files.length);
        List<z_2> entries = new ArrayList<z_2>();
        for (int i = from; i < to; i++) {
            String entryPath = path + "/" + files[i].getName();
            if (files[i].isDirectory()) {
                entries.add(new ZipFolderEntry(files[i].getName(), entryPath, ""));
            } else {
                entries.add(k_2.of(entryPath, files[i]));
            }
        }
        return new v_2(entries, to + ":" + path, to < files.length);
    }

    /** A download of the file at the path. */
    public DownloadBuilder b(String path) {
        return new DownloadBuilder(store, token, path);
    }

    /** An upload in one request to the path. */
    public UploadBuilder h(String path) {
        return new UploadBuilder(store, token, path);
    }

    /** Starts an upload session with the bytes of the returned upload. */
    public r_2<SessionStart> m() throws j_2 {
        store.checkToken(token);
        return new r_2<SessionStart>() {
            @Override
            protected SessionStart send(File data) throws j_2 {
                store.checkToken(token);
                return new SessionStart(store.startSession(data));
            }
        };
    }

    /** Adds the bytes of the returned upload to a session; the cursor's offset must match. */
    public r_2<Void> j(final j0_2 cursor) throws j_2 {
        store.checkToken(token);
        return new r_2<Void>() {
            @Override
            protected Void send(File data) throws j_2 {
                store.checkToken(token);
                store.appendSession(cursor.sessionId, cursor.offset, data);
                return null;
            }
        };
    }

    /** Adds the last bytes to a session and stores the whole file as the commit says. */
    public r_2<k_2> k(final j0_2 cursor, final a_2 commit) throws j_2 {
        store.checkToken(token);
        return new r_2<k_2>() {
            @Override
            protected k_2 send(File data) throws j_2 {
                store.checkToken(token);
                File file = store.finishSession(cursor.sessionId, cursor.offset, data,
                        commit.path, commit.modified);
                return k_2.of(commit.path, file);
            }
        };
    }
}
