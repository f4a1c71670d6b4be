/*
 * Holds two strings fixed at construction; the protected constructor means only subclasses create
 * one, each adding its own fields.
 */
package zipentry;

/**
 * One entry of a Dropbox folder listing: its name and, as title, its full Dropbox path
 * ("/Photos/c.txt").
 */
public abstract class ZipEntryInfo {
    private final String name;
    private final String title;

    protected ZipEntryInfo(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
