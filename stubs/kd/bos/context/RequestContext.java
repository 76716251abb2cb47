/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.context;

import java.util.UUID;

import kd.bos.standin.StandIn;

public class RequestContext {

    /** The host's context (kd.bos.standin.Session sets its user and org). */
    private static final RequestContext HOST = new RequestContext();
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    static {
        StandIn.onReset(() -> {
            HOST.userId = 1L;
            HOST.orgId = 1L;
        });
    }

    private volatile long userId = 1L;
    private volatile long orgId = 1L;
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        return ctx != null ? ctx : HOST;
    }

    /** Makes ctx current on this thread (null: the host's context again). */
    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public long getCurrUserId() { return userId; }
    public long getOrgId() { return orgId; }
    public String getTraceId() { return traceId; }

    public void setCurrUserId(long userId) { this.userId = userId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
}
