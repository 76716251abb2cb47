/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.cache;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ThreadCache {
    public static Object get(String key) { throw new UnsupportedOperationException("stand-in"); }
    public static void put(String key, Object value) { throw new UnsupportedOperationException("stand-in"); }
}
