// Stand-in for the Dropbox SDK (not available here): one page of a folder listing, with the cursor
// that FileRoutes.e(cursor) continues from.
package u1;

import java.util.List;

public class v_2 {

    private final List<z_2> entries;
    private final String cursor;
    private final boolean hasMore;

    v_2(List<z_2> entries, String cursor, boolean hasMore) {
        this.entries = entries;
        this.cursor = cursor;
        this.hasMore = hasMore;
    }

    /** The cursor for the next page. */
    public String a() {
        return cursor;
    }

    public List<z_2> b() {
        return entries;
    }

    /** Whether another page follows. */
    public boolean c() {
        return hasMore;
    }
}
