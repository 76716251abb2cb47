/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.StandIn;

/** A map per thread; a reset gives every thread an empty one. */
public class ThreadCache {
    private static volatile ThreadLocal<Map<String, Object>> values = ThreadLocal.withInitial(HashMap::new);

    static {
        StandIn.onReset(() -> values = ThreadLocal.withInitial(HashMap::new));
    }

    public static Object get(String key) { return values.get().get(key); }
    public static void put(String key, Object value) { values.get().put(key, value); }
}
