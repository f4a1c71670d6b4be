// Stand-in for the Dropbox SDK (not available here): where an upload session goes on, its id and
// the number of bytes sent to it so far.
package u1;

public class j0_2 {

    final String sessionId;
    final long offset;

    public j0_2(String sessionId, long offset) {
        this.sessionId = sessionId;
        this.offset = offset;
    }
}
