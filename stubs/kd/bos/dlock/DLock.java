/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dlock;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public abstract class DLock {
    public static DLock create(String key) { throw new UnsupportedOperationException("stand-in"); }
    public static DLock createReentrant(String key) { throw new UnsupportedOperationException("stand-in"); }
    public boolean tryLock(long timeoutMillis) { throw new UnsupportedOperationException("stand-in"); }
    public void unlock() { throw new UnsupportedOperationException("stand-in"); }
}
