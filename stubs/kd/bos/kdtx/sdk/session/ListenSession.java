/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.sdk.session;

import kd.bos.kdtx.sdk.session.ec.ECSession;
import kd.bos.standin.Dtx;

public class ListenSession {
    /** An ECSession for the thread's open EC global session, else null. */
    public static Object getCurrentSession() {
        Dtx.Session open = Dtx.open();
        return open == null ? null : new ECSession(open.scenesCode);
    }
}
