/*
 * Collects the downstream link nodes of one level that share one main table. It resolves that
 * table's entity number once, from the first node added, and keeps the distinct bill ids in the
 * order they were first added. Callers add all nodes first and then read the entity number and the
 * ids.
 */
package kd.bd.mpdm.common.botp;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;

/**
 * 同一层级、同一主表的下游单据
 */
public class SameLevelGroupBill {

    /**
     * Stays null until the first add, so an empty group reports a null entity number.
     */
    private String entityNumber;

    /**
     * Live set: removing ids from it changes what the consumer sees. Several nodes of one bill
     * collapse into one id.
     */
    private final Set<Long> billIds = new LinkedHashSet<>(16);

    public void add(BFRowLinkDownNode node) {
        BFRowId rowId = node.getRowId();
        // All nodes of a group share one main table, so its entity is resolved once.
        if (entityNumber == null) {
            entityNumber = EntityMetadataCache.getEntityNumberByTableId(rowId.getMainTableId());
        }
        // Adding the same bill id again leaves the set and its order unchanged.
        billIds.add(rowId.getBillId());
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Collection<Long> getBillIds() {
        return billIds;
    }
}
