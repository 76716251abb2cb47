/*
 * Loads a work center (mpdm_workcenter) from the cache by any id type, returning null early for a
 * missing or zero id.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 工作中心查询
 */
public class WorkcenterQueryHelper {

    /**
     * The work center (with its warehouse and location) by primary key. A null or 0 id, or an
     * unknown one, gives null, so callers can fall back to another work center.
     */
    public static DynamicObject getDataCacheByID(Object id) {
        // The check is on the text form, so any id type whose string is "0" counts as empty.
        if (id == null || "0".equals(id.toString())) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(id, "mpdm_workcenter");
    }
}
