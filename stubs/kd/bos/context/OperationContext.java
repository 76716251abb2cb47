/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.context;

public class OperationContext {

    private static final OperationContext HOST = new OperationContext();
    private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();

    public static OperationContext get() {
        OperationContext ctx = CURRENT.get();
        return ctx != null ? ctx : HOST;
    }

    /** Makes ctx current on this thread (null: the host's context again). */
    public static void set(OperationContext ctx) {
        CURRENT.set(ctx);
    }
}
