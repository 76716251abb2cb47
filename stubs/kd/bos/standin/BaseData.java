/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * Base-data settings the host declares: the filter of the base data an org may use (match-all
 * when none), the default control strategy and control view of an entity (none by default) and
 * unit conversions (none by default; equal units convert 1:1). */
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class BaseData {

    private static final Map<String, Function<Long, QFilter>> FILTERS = new HashMap<>();
    private static final Map<String, DynamicObject> CTRL_STRATEGIES = new HashMap<>();
    private static final Map<String, DynamicObject> CTRL_VIEWS = new HashMap<>();
    private static final Map<String, BigDecimal[]> CONVERSIONS = new HashMap<>();

    static {
        StandIn.onReset(() -> {
            FILTERS.clear();
            CTRL_STRATEGIES.clear();
            CTRL_VIEWS.clear();
            CONVERSIONS.clear();
        });
    }

    private BaseData() {
    }

    /** byOrg builds a fresh filter of the entity's data that the org may use (callers change it). */
    public static void filter(String entity, Function<Long, QFilter> byOrg) {
        FILTERS.put(entity, byOrg);
    }

    /** The default control strategy object of an entity (callers read "defaultctrlstrategy"). */
    public static void ctrlStrategy(String entity, DynamicObject strategy) {
        CTRL_STRATEGIES.put(entity, strategy);
    }

    /** The control view (an org view object) of an entity. */
    public static void ctrlView(String entity, DynamicObject view) {
        CTRL_VIEWS.put(entity, view);
    }

    /** 1 srcUnit = numerator / denominator destUnit, for the material (null: for any material). */
    public static void unitConv(Long materialId, long srcUnit, long destUnit, BigDecimal numerator, BigDecimal denominator) {
        CONVERSIONS.put(materialId + "#" + srcUnit + "#" + destUnit, new BigDecimal[]{numerator, denominator});
    }

    // ---- read by the stand-in's own classes ----

    public static QFilter filter(String entity, Long orgId) {
        Function<Long, QFilter> byOrg = FILTERS.get(entity);
        return byOrg == null ? null : byOrg.apply(orgId);
    }

    public static DynamicObject ctrlStrategy(String entity) {
        return CTRL_STRATEGIES.get(entity);
    }

    public static DynamicObject ctrlView(String entity) {
        return CTRL_VIEWS.get(entity);
    }

    /** {numerator, denominator} for the material, else for any material; null when none. */
    public static BigDecimal[] unitConv(Long materialId, Long srcUnit, Long destUnit) {
        BigDecimal[] conv = CONVERSIONS.get(materialId + "#" + srcUnit + "#" + destUnit);
        return conv != null ? conv : CONVERSIONS.get("null#" + srcUnit + "#" + destUnit);
    }
}
