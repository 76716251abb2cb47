/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * The in-process lock table behind DLock and MutexHelper: a key is held by one owner at a time,
 * a reentrant owner may take it again (counted). The host can hold a key as "someone else". */
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

public final class Locks {

    private static final Map<String, Object[]> HELD = new HashMap<>();

    static {
        StandIn.onReset(() -> {
            synchronized (HELD) {
                HELD.clear();
                HELD.notifyAll();
            }
        });
    }

    private Locks() {
    }

    /** Holds key for another owner (until reset or release(key, null)). */
    public static void hold(String key) {
        tryLock(key, new Object(), false, 0);
    }

    public static boolean held(String key) {
        synchronized (HELD) {
            return HELD.containsKey(key);
        }
    }

    /** The key of MutexHelper's lock on (entity, pk, operation). */
    public static String mutexKey(String entity, String pk, String operationKey) {
        return "mutex#" + entity + "#" + pk + "#" + operationKey;
    }

    // ---- used by the stand-in's own classes ----

    /** Takes key for owner, waiting up to timeoutMillis while another owner has it. */
    public static boolean tryLock(String key, Object owner, boolean reentrant, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (HELD) {
            while (true) {
                Object[] h = HELD.get(key);
                if (h == null) {
                    HELD.put(key, new Object[]{owner, 1});
                    return true;
                }
                if (reentrant && h[0] == owner) {
                    h[1] = (Integer) h[1] + 1;
                    return true;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    HELD.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Releases one hold of key by owner (null: whoever holds it). */
    public static void release(String key, Object owner) {
        synchronized (HELD) {
            Object[] h = HELD.get(key);
            if (h != null && (owner == null || h[0] == owner)) {
                h[1] = (Integer) h[1] - 1;
                if ((Integer) h[1] <= 0) {
                    HELD.remove(key);
                    HELD.notifyAll();
                }
            }
        }
    }
}
