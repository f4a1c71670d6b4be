// Stand-in for the Dropbox SDK (not available here): thrown when saved credential text cannot be
// read back.
package h1;

public class a_2 extends Exception {

    private static final long serialVersionUID = 1L;

    public a_2(String message) {
        super(message);
    }
}
