/*
 * Base record that gives each instance a random UUID string at construction and holds size, order,
 * method, permissions and modified values; only size and uuid can be read back.
 */
package app.core;

import java.util.UUID;

public class ItemBase {
    private String uuid;
    private long size;
    private int order;
    private int method;
    private int permissions;
    private long modified;

    public ItemBase() {
        // Two items built from identical data still get distinct ids.
        uuid = UUID.randomUUID().toString();
    }

    public long getSize() {
        return size;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
}
