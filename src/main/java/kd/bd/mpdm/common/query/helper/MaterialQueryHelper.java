/*
 * Resolves a material master id to its cached bd_material object, returning null before any lookup
 * for a null or zero id, so callers need no separate empty check.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料查询
 */
public class MaterialQueryHelper {

    /**
     * The material (master) by primary key; null for a null or 0 id or an unknown one.
     */
    public static DynamicObject getDataCacheByID(Long masterId) {
        if (masterId == null || masterId.longValue() == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(masterId, "bd_material");
    }
}
