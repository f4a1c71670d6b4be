// Stand-in for the Dropbox SDK (not available here): the error a Dropbox call fails with, such as
// a missing path, a wrong upload offset or a revoked access token.
package e1;

public class j_2 extends Exception {

    private static final long serialVersionUID = 1L;

    public j_2(String message) {
        super(message);
    }

    public j_2(String message, Throwable cause) {
        super(message, cause);
    }
}
