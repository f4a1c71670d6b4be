/*
 * Pairs an ItemBase, with its random uuid, with one ArchiveEntry.
 */
package app.core;

public class ArchiveHolder extends ItemBase {
    ArchiveEntry entry;

    public ArchiveEntry getEntry() {
        return entry;
    }

    public void setEntry(ArchiveEntry entry) {
        this.entry = entry;
    }
}
