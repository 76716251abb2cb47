/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

/** In-process transaction scopes: no real transaction, only the commit hooks. */
public class TX {
    static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    /** Joins the enclosing required() transaction, or starts one. */
    public static TXHandle required() {
        return open(true);
    }

    /** Runs outside any transaction until closed. */
    public static TXHandle notSupported() {
        return open(false);
    }

    private static TXHandle open(boolean required) {
        TXHandle handle = new TXHandle(required, STACK.get().peek());
        STACK.get().push(handle);
        return handle;
    }

    /** Runs r when the enclosing transaction commits (its outermost required() handle closes); at once outside any. */
    public static void afterCommit(Runnable r) {
        TXHandle top = STACK.get().peek();
        if (top == null || !top.required) {
            r.run();
        } else {
            top.owner.hooks.add(r);
        }
    }
}
