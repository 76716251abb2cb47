/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.context;

import kd.bos.standin.StandIn;

public class KdtxRequestContext {

    private static final KdtxRequestContext CURRENT = new KdtxRequestContext();

    static {
        StandIn.onReset(() -> CURRENT.xid = null);
    }

    private volatile String xid;

    public static KdtxRequestContext get() { return CURRENT; }
    public String getXid() { return xid; }

    /** Host side: the id of the running distributed transaction (null: none). */
    public void setXid(String xid) { this.xid = xid; }
}
