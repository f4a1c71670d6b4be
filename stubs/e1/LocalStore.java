// Stand-in for the Dropbox SDK (not available here): the account behind the stand-in client. Its
// files live in a local folder named by the system property "dropbox.folder" (by default "dropbox"
// under java.io.tmpdir); Dropbox paths map onto it, "" being the folder itself and "/a/b.txt" a
// file in its subfolder "a". It also knows which access tokens were revoked and keeps the data of
// open upload sessions; both last as long as the process.
package e1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LocalStore {

    public static final String FOLDER_PROPERTY = "dropbox.folder";

    private static final Set<String> revoked = new HashSet<String>();
    private static final Map<String, File> sessions = new HashMap<String, File>();

    private final File root;

    public LocalStore(File root) {
        this.root = root;
    }

    /** The store in the folder the system property names. */
    public static LocalStore open() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder == null || folder.length() == 0) {
            folder = new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath();
        }
        return new LocalStore(new File(folder));
    }

    /** A new access token, as sign-in hands out. */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void checkToken(String token) throws j_2 {
        synchronized (revoked) {
            if (token == null || token.length() == 0 || revoked.contains(token)) {
                throw new j_2("invalid_access_token");
            }
        }
    }

    public void revoke(String token) throws j_2 {
        synchronized (revoked) {
            checkToken(token);
            revoked.add(token);
        }
    }

    /**
     * The local file for a Dropbox path. The root is "" (not "/"); any other path starts with "/"
     * and has no empty, "." or ".." part and no trailing "/".
     */
    public File resolve(String path) throws j_2 {
        // Dropbox also accepts "id:" paths and matches paths without regard to case. Here any
        // non-empty path that does not start with "/" is malformed, and case follows the local
        // file system.
        if (path == null) {
            throw new j_2("path/malformed_path: null");
        }
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new j_2("cannot open the folder " + root);
        }
        if (path.length() == 0) {
            return root;
        }
        if (!path.startsWith("/") || path.endsWith("/")) {
            throw new j_2("path/malformed_path: " + path);
        }
        for (String part : path.substring(1).split("/")) {
            if (part.length() == 0 || part.equals(".") || part.equals("..")) {
                throw new j_2("path/malformed_path: " + path);
            }
        }
        return new File(root, path.substring(1));
    }

    /** Puts the bytes of data at the Dropbox path, replacing a file there. */
    public File put(File data, String path, Date modified) throws j_2 {
        File target = resolve(path);
        if (path.length() == 0 || target.isDirectory()) {
            throw new j_2("path/conflict/folder: " + path);
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new j_2("path/conflict/file: " + path);
        }
        copy(data, target, false);
        if (modified != null) {
            target.setLastModified(modified.getTime());
        }
        return target;
    }

    /** Opens an upload session holding the bytes of data; returns its id. */
    public String startSession(File data) throws j_2 {
        String id = UUID.randomUUID().toString();
        try {
            File file = File.createTempFile("dropbox-session", ".part");
            copy(data, file, false);
            synchronized (sessions) {
                sessions.put(id, file);
            }
        } catch (IOException ex) {
            throw new j_2("cannot start the upload session", ex);
        }
        return id;
    }

    /**
     * Adds the bytes of data to a session. The offset must be the number of bytes the session
     * already holds.
     */
    public void appendSession(String id, long offset, File data) throws j_2 {
        synchronized (sessions) {
            copy(data, sessionFile(id, offset), true);
        }
    }

    /** Adds the last bytes to a session, ends it and puts its content at the Dropbox path. */
    public File finishSession(String id, long offset, File data, String path, Date modified)
            throws j_2 {
        File file;
        synchronized (sessions) {
            file = sessionFile(id, offset);
            copy(data, file, true);
            sessions.remove(id);
        }
        try {
            return put(file, path, modified);
        } finally {
            file.delete();
        }
    }

    private File sessionFile(String id, long offset) throws j_2 {
        File file = sessions.get(id);
        if (file == null) {
            throw new j_2("upload_session/not_found: " + id);
        }
        if (offset != file.length()) {
            throw new j_2("upload_session/incorrect_offset: expected " + file.length()
                    + ", got " + offset);
        }
        return file;
    }

    private static void copy(File from, File to, boolean append) throws j_2 {
        try (InputStream in = new FileInputStream(from);
                OutputStream out = new FileOutputStream(to, append)) {
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            throw new j_2("cannot write " + to, ex);
        }
    }
}
