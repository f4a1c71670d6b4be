// Stand-in for the Dropbox SDK (not available here): where an upload session's file goes, built
// as a_2.a(path).c(mode).b(modified).a().
package u1;

import java.util.Date;

public class a_2 {

    final String path;
    final Date modified;

    private a_2(Builder builder) {
        path = builder.path;
        modified = builder.modified;
    }

    public static Builder a(String path) {
        return new Builder(path);
    }

    public static class Builder {

        private final String path;
        private Date modified;

        private Builder(String path) {
            this.path = path;
        }

        /** The write mode; z0.c, the only one, replaces a file at the path. */
        public Builder c(z0 mode) {
            return this;
        }

        /** The file's modified date, kept on the stored file; null keeps the upload time. */
        public Builder b(Date modified) {
            this.modified = modified;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
