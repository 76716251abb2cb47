/*
 * Loads a production transaction type from the cache through one shared TransactionTypeQueryImpl
 * instance, which supplies both the entity id and the list of fields to select.
 */
package kd.bd.mpdm.common.query.helper;

import kd.bd.mpdm.common.query.impl.TransactionTypeQueryImpl;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 生产事务类型查询：TransactionTypeQueryImpl 的静态入口
 */
public class TransactionTypeQueryHelper {

    private static final TransactionTypeQueryImpl QUERY = new TransactionTypeQueryImpl();

    /**
     * The production transaction type by primary key, with the fields of TransactionTypeQueryImpl;
     * null for a null or 0 id or an unknown one.
     */
    public static DynamicObject getDataCacheByID(Object id) {
        // The id is compared by its string form, so a Long 0, an Integer 0 and the text "0" all
        // count as empty.
        if (id == null || "0".equals(id.toString())) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(id, QUERY.getKeyEntityID(), QUERY.getSelectProperties());
    }
}
