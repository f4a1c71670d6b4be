// Stand-in for the Dropbox SDK (not available here): one upload request. The bytes written to n(),
// or read by J(in, limit), are kept in a temporary file until d() sends them; close() drops them.
package e1;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class r_2<R> implements Closeable {

    private final File data;
    private final OutputStream out;
    private boolean done;

    protected r_2() throws j_2 {
        try {
            data = File.createTempFile("dropbox-upload", ".part");
            out = new FileOutputStream(data);
        } catch (IOException ex) {
            throw new j_2("cannot start the upload", ex);
        }
    }

    /** Does the request with the bytes sent so far, which are in the given file. */
    protected abstract R send(File data) throws j_2;

    /** Where the upload's bytes are written. */
    public OutputStream n() {
        return out;
    }

    /** Sends the written bytes and returns the request's result. */
    public R d() throws j_2 {
        if (done) {
            throw new IllegalStateException("upload already finished");
        }
        done = true;
        try {
            out.close();
            return send(data);
        } catch (IOException ex) {
            throw new j_2("cannot finish the upload", ex);
        } finally {
            data.delete();
        }
    }

    /** Uploads at most limit bytes read from in, then finishes as d() does. */
    public R J(InputStream in, long limit) throws j_2, IOException {
        byte[] buffer = new byte[65536];
        long left = limit;
        while (left > 0) {
            int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (len == -1) {
                break;
            }
            out.write(buffer, 0, len);
            left -= len;
        }
        return d();
    }

    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException ex) {
            // nothing left to release
        }
        data.delete();
    }
}
