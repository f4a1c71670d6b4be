/*
 * Passes name and title to the superclass constructor and keeps only a comment, with no date or
 * size.
 */
package zipentry;

/**
 * A folder entry of a Dropbox folder listing, with its comment.
 */
public class ZipFolderEntry extends u1.z_2 {
    private final String comment;

    public ZipFolderEntry(String name, String title, String comment) {
        super(name, title);
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
