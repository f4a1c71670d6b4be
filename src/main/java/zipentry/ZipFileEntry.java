/*
 * Passes name and title to the superclass constructor and adds three final fields. getModified
 * hands out the same Date object it was given, and size is a long, so byte counts beyond int range
 * fit.
 */
package zipentry;

import java.util.Date;

/**
 * A file entry of a Dropbox folder listing, with its comment, modified date and size in bytes.
 */
public class ZipFileEntry extends u1.z_2 {
    private final String comment;
    private final Date modified;
    private final long size;

    public ZipFileEntry(String name, String title, String comment, Date modified, long size) {
        super(name, title);
        this.comment = comment;
        this.modified = modified;
        this.size = size;
    }

    public String getComment() {
        return comment;
    }

    public Date getModified() {
        return modified;
    }

    public long getSize() {
        return size;
    }
}
