/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

/** An open transaction scope; closing the outermost required() scope runs the commit hooks. */
public class TXHandle implements AutoCloseable {
    final boolean required;
    final TXHandle owner;
    final List<Runnable> hooks = new ArrayList<>();
    private boolean closed;

    TXHandle(boolean required, TXHandle outer) {
        this.required = required;
        this.owner = required && outer != null && outer.required ? outer.owner : this;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.STACK.get().remove(this);
        if (owner == this) {
            hooks.forEach(Runnable::run);
        }
    }
}
