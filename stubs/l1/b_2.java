// Stand-in for the Dropbox SDK (not available here): what a Dropbox client offers, its auth calls
// and its file calls.
package l1;

import u1.FileRoutes;

public interface b_2 {

    AuthRoutes a();

    FileRoutes b();
}
