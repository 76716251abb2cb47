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
 * oprremainbaseqty. Results are keyed "orderEntryId,processseq,oprno". Only a batch's warm-up keeps
 * them, per thread and shared by all instances, until the batch removes them.
 */
public class ManTechRemainQtyHelper {

    private static final String[] MANFTECH_ENTITIES = { "sfc_manftech", "prop_manftech" };

    /**
     * Order entry id → its operations' remaining base quantities. A warmed entry without a process
     * plan keeps an empty map, so it is not queried again.
     */
    private static final ThreadLocal<Map<Long, Map<String, BigDecimal>>> remainQtyThreadLocal = ThreadLocal
            .withInitial(HashMap::new);

    /**
     * 预先缓存工序剩余基本数量：always queries the entries again and replaces the whole cache.
     */
    public void cacheRemainBaseQtyByOrderMap(Set<Long> orderEntryIds) {
        Map<Long, Map<String, BigDecimal>> cache = new HashMap<>(16);
        for (Long orderEntryId : orderEntryIds) {
            cache.put(orderEntryId, new HashMap<>(16));
        }
        queryRemainBaseQtyByOrderMap(orderEntryIds, false).forEach((key, qty) -> cache
                .get(Long.valueOf(key.substring(0, key.indexOf(',')))).put(key, qty));
        remainQtyThreadLocal.set(cache);
    }

    /**
     * Drops this thread's cache once the batch that warmed it is done.
     */
    public void removeRemainBaseQtyCache() {
        remainQtyThreadLocal.remove();
    }

    /**
     * Reads from the cache; entries not cached are queried.
     */
    public Map<String, BigDecimal> queryRemainBaseQtyByOrderMap(Set<Long> orderEntryIds) {
        return queryRemainBaseQtyByOrderMap(orderEntryIds, true);
    }

    /**
     * useCache false queries every entry again; true queries only entries not cached. What is
     * queried here is not kept.
     */
    public Map<String, BigDecimal> queryRemainBaseQtyByOrderMap(Set<Long> orderEntryIds, boolean useCache) {
        Map<Long, Map<String, BigDecimal>> cache = remainQtyThreadLocal.get();
        Map<String, BigDecimal> result = new HashMap<>(16);
        Set<Long> queryIds = new HashSet<>(16);
        for (Long orderEntryId : orderEntryIds) {
            if (useCache && cache.containsKey(orderEntryId)) {
                result.putAll(cache.get(orderEntryId));
            } else {
                queryIds.add(orderEntryId);
            }
        }
        if (!queryIds.isEmpty()) {
            QFilter filter = new QFilter("mftentryseq", "in", queryIds);
            for (String entity : MANFTECH_ENTITIES) {
                for (DynamicObject row : QueryServiceHelper.query(entity,
                        "mftentryseq.id entryid,oprentryentity.oprparent processseq,oprentryentity.oprno oprno,"
                                + "oprentryentity.oprremainbaseqty remainbaseqty",
                        new QFilter[] { filter })) {
                    result.put(row.getLong("entryid") + "," + row.getString("processseq") + "," + row.getString("oprno"),
                            row.getBigDecimal("remainbaseqty"));
                }
            }
        }
        return result;
    }
}
