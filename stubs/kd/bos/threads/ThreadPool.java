/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.threads;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface ThreadPool {
    default void execute(Runnable task) { throw new UnsupportedOperationException("stand-in"); }
}
