/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Params;
import kd.bos.standin.StandIn;

/** Numbers "<entity>-<counter>" from one counter per entity; a code rule only where the host declares one. */
public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    static {
        StandIn.onReset(COUNTERS::clear);
    }

    /**
     * Numbers come from a bare per-entity counter, whatever the objects hold, unlike the platform,
     * which builds them from the entity's configured code rule.
     */
    public static List<String> getNumbers(String entityName, List<DynamicObject> objects) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject object : objects) {
            numbers.add(next(entityName));
        }
        return numbers;
    }

    public static CodeRuleInfo getCodeRule(String entityName, DynamicObject object, String orgId) {
        return Params.hasCodeRule(entityName) ? new CodeRuleInfo(entityName) : null;
    }

    public static String getNumber(CodeRuleInfo rule, DynamicObject object) {
        return next(rule.getEntityName());
    }

    private static String next(String entityName) {
        long n = COUNTERS.computeIfAbsent(entityName, k -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entityName, n);
    }
}
