// Stand-in for the Dropbox SDK (not available here): a running download, giving the file's bytes
// as a stream; closing it ends the download. R names the kind of entry being downloaded.
package e1;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class i_2<R> implements Closeable {

    private final InputStream in;

    public i_2(InputStream in) {
        this.in = in;
    }

    /** The file's content. */
    public InputStream d() {
        return in;
    }

    @Override
    public void close() {
        try {
            in.close();
        } catch (IOException ex) {
            // nothing left to release
        }
    }
}
