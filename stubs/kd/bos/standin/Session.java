/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * The host's side of the request context: the current user and org (default user 1, org 1)
 * and the id of the running distributed transaction (default none). */
package kd.bos.standin;

import kd.bos.context.KdtxRequestContext;
import kd.bos.context.RequestContext;

public final class Session {

    private Session() {
    }

    public static void user(long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    public static void org(long orgId) {
        RequestContext.get().setOrgId(orgId);
    }

    public static void xid(String xid) {
        KdtxRequestContext.get().setXid(xid);
    }
}
