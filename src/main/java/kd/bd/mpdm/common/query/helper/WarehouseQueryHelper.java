/*
 * Loads a warehouse (bd_warehouse) from the cache by primary key, returning null for a null or
 * zero id before any lookup happens.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 仓库查询
 */
public class WarehouseQueryHelper {

    /**
     * The warehouse by primary key; null for a null or 0 id or an unknown one.
     */
    public static DynamicObject getDataCacheByID(Long id) {
        if (id == null || id.longValue() == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(id, "bd_warehouse");
    }
}
