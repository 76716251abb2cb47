/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * Parameters and switches the host declares: app parameters per (app, org), bill parameters per
 * entity, the entities with a code rule, the BOM-expansion-time switch and whether the apps run split.
 * None by default. */
package kd.bos.standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Params {

    private static final Map<String, Map<String, Object>> APP = new HashMap<>();
    private static final Map<String, Map<String, Object>> BILL = new HashMap<>();
    private static final Set<String> CODE_RULES = new HashSet<>();
    private static volatile boolean bomExpandTime;
    private static volatile boolean appSplit;

    static {
        StandIn.onReset(() -> {
            APP.clear();
            BILL.clear();
            CODE_RULES.clear();
            bomExpandTime = false;
            appSplit = false;
        });
    }

    private Params() {
    }

    public static void app(String appId, long orgId, String key, Object value) {
        APP.computeIfAbsent(appId + "#" + orgId, k -> new HashMap<>()).put(key, value);
    }

    public static void bill(String entity, String key, Object value) {
        BILL.computeIfAbsent(entity, k -> new HashMap<>()).put(key, value);
    }

    public static void codeRule(String entity) {
        CODE_RULES.add(entity);
    }

    public static void bomExpandTime(boolean on) {
        bomExpandTime = on;
    }

    public static void appSplit(boolean on) {
        appSplit = on;
    }

    // ---- read by the stand-in's own classes ----

    /** A copy of the app parameters of (appId, orgId); empty when none. */
    public static Map<String, Object> app(String appId, Long orgId) {
        return new HashMap<>(APP.getOrDefault(appId + "#" + orgId, Map.of()));
    }

    public static Object bill(String entity, String key) {
        return BILL.getOrDefault(entity, Map.of()).get(key);
    }

    public static boolean hasCodeRule(String entity) {
        return CODE_RULES.contains(entity);
    }

    public static boolean bomExpandTime() {
        return bomExpandTime;
    }

    public static boolean appSplit() {
        return appSplit;
    }
}
