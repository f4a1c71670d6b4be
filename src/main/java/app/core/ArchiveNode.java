/*
 * An ItemBase that adds a name and a FileItem, both set and read through plain accessors without
 * checks.
 */
package app.core;

public class ArchiveNode extends ItemBase {
    String name;
    FileItem item;

    public String getName() {
        return name;
    }

    public FileItem getItem() {
        return item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItem(FileItem item) {
        this.item = item;
    }
}
