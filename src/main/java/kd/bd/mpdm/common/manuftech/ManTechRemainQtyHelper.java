/*
 * Loads the remaining base quantity of each operation in an order entry's process plan, caches it
 * per entry, and returns the values flattened into one map. Both public entry points go through
 * the three-argument method. That method first marks the entries that need a query, then runs one
 * query per plan entity, and finally merges the cached maps of the requested entries. The only
 * difference between the entry points is whether entries already cached are reused.
 */
package kd.bd.mpdm.common.manuftech;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 工序计划的工序剩余基本数量
 *
 * The process plan of an order entry is the sfc_manftech or prop_manftech bill whose mftentryseq
 * is the entry; each operation row (oprentryentity) holds its remaining base quantity in
 * oprremainbaseqty. Results are keyed "orderEntryId,processseq,oprno" and kept per thread, shared
 * by all instances.
 */
public class ManTechRemainQtyHelper {

    /**
     * Both plan entities are searched with the same filter, prop_manftech last.
     */
    private static final String[] MANFTECH_ENTITIES = { "sfc_manftech", "prop_manftech" };

    /**
     * Order entry id → its operations' remaining base quantities. An entry without a process plan
     * keeps an empty map, so it is not queried again.
     */
    private static final ThreadLocal<Map<Long, Map<String, BigDecimal>>> remainQtyThreadLocal = ThreadLocal
            .withInitial(HashMap::new);

    /**
     * 预先缓存工序剩余基本数量：always queries the entries again and replaces what was cached.
     */
    public void cacheRemainBaseQtyByOrderMap(Set<Long> orderEntryIds) {
        // The returned map is discarded; only the refreshed cache matters here.
        queryRemainBaseQtyByOrderMap(orderEntryIds, false);
    }

    /**
     * Reads from the cache; entries not cached yet are queried.
     */
    public Map<String, BigDecimal> queryRemainBaseQtyByOrderMap(Set<Long> orderEntryIds) {
        return queryRemainBaseQtyByOrderMap(orderEntryIds, true);
    }

    /**
     * useCache false queries every entry again; true queries only entries not cached yet. Either
     * way the cache is updated.
     */
    public Map<String, BigDecimal> queryRemainBaseQtyByOrderMap(Set<Long> orderEntryIds, boolean useCache) {
        // The cache is never cleared in this class, so on the same thread it keeps every entry
        // seen until a call with useCache false replaces them.
        Map<Long, Map<String, BigDecimal>> cache = remainQtyThreadLocal.get();
        Set<Long> queryIds = new HashSet<>(16);
        for (Long orderEntryId : orderEntryIds) {
            if (!useCache || !cache.containsKey(orderEntryId)) {
                queryIds.add(orderEntryId);
                // The empty map is put before querying, so an entry without a plan is cached as
                // empty and the cache.get below never returns null for a requested entry.
                cache.put(orderEntryId, new HashMap<>(16));
            }
        }
        if (!queryIds.isEmpty()) {
            QFilter filter = new QFilter("mftentryseq", "in", queryIds);
            // Rows from both entities land in the same per-entry map, so a key found in both keeps
            // the prop_manftech value because that entity is read second.
            for (String entity : MANFTECH_ENTITIES) {
                for (DynamicObject row : QueryServiceHelper.query(entity,
                        "mftentryseq.id entryid,oprentryentity.oprparent processseq,oprentryentity.oprno oprno,"
                                + "oprentryentity.oprremainbaseqty remainbaseqty",
                        new QFilter[] { filter })) {
                    Long entryId = row.getLong("entryid");
                    // computeIfAbsent also covers an id that was not pre-marked. For example,
                    // entry 7, process 10, operation 20 is stored under "7,10,20".
                    cache.computeIfAbsent(entryId, k -> new HashMap<>(16)).put(
                            entryId + "," + row.getString("processseq") + "," + row.getString("oprno"),
                            row.getBigDecimal("remainbaseqty"));
                }
            }
        }
        // A new map on every call, so callers can change it without touching the cache.
        Map<String, BigDecimal> result = new HashMap<>(16);
        for (Long orderEntryId : orderEntryIds) {
            // Keys from different entries never collide, because each key starts with its own
            // entry id.
            result.putAll(cache.get(orderEntryId));
        }
        return result;
    }
}
