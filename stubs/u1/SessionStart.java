// Stand-in for the Dropbox SDK (not available here): the result of starting an upload session.
package u1;

public class SessionStart {

    private final String sessionId;

    SessionStart(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The session's id. */
    public String a() {
        return sessionId;
    }
}
