/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * The host's side of the stand-in: what a test or the example uses to play the platform's part.
 * Remote services, extensions and conversion rules are registered here under a key; a call with
 * no registered handler fails, as the platform would. */
package kd.bos.standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandIn {

    /** A remote service of another application: answers one call. */
    @FunctionalInterface
    public interface Handler {
        Object call(String method, Object[] args) throws Exception;
    }

    private static final Map<String, Object> HANDLERS = new ConcurrentHashMap<>();
    private static final List<Runnable> RESET_HOOKS = new CopyOnWriteArrayList<>();

    private StandIn() {
    }

    public static void register(String key, Object handler) {
        HANDLERS.put(key, handler);
    }

    public static void unregister(String key) {
        HANDLERS.remove(key);
    }

    /** The handler registered under key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T find(String key) {
        return (T) HANDLERS.get(key);
    }

    /** The handler registered under key; fails when none is registered. */
    public static <T> T handler(String key) {
        T h = find(key);
        if (h == null) {
            throw new IllegalStateException("stand-in: no handler registered for " + key);
        }
        return h;
    }

    /** Each part of the stand-in that keeps state registers how to clear it. */
    public static void onReset(Runnable hook) {
        RESET_HOOKS.add(hook);
    }

    /** Clears the handlers and every part's state (store, caches, context). */
    public static void reset() {
        HANDLERS.clear();
        for (Runnable hook : RESET_HOOKS) {
            hook.run();
        }
    }
}
