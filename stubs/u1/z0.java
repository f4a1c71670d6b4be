// Stand-in for the Dropbox SDK (not available here): how an upload treats a file already at its
// path. c replaces it, the only mode here.
package u1;

public enum z0 {
    /**
     * Only this one mode exists in this stub, while Dropbox's write modes also include add and
     * update.
     */
    c
}
