/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.threads;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) { throw new UnsupportedOperationException("stand-in"); }
}
