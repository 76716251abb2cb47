/*
 * Clears the change-log rows already written for a batch of stock-change bills. It collects every
 * bill id and every stock entry id, finds the log entity from the first bill's entity name, and
 * deletes the logs that match either kind of id in one call.
 */
package kd.bd.mpdm.common.stockchange.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 生产待发变更日志工具类
 */
public class StockChangeLogUtils {

    private StockChangeLogUtils() {
    }

    /**
     * 删除变更单已记录的变更日志，避免重复记录
     * @param stockChangeBills 生产待发变更单
     */
    public static void validateLogIsExistAndDelete(DynamicObject[] stockChangeBills) {
        // Returning here also guards element 0, which the log entity name is read from below.
        if (stockChangeBills == null || stockChangeBills.length == 0) {
            return;
        }
        Set<Object> billIds = new HashSet<>(stockChangeBills.length);
        Set<String> entryIds = new HashSet<>(16);
        for (DynamicObject stockChangeBill : stockChangeBills) {
            billIds.add(stockChangeBill.getPkValue());
            // Entry ids are collected as strings, while bill ids keep their raw primary-key
            // values.
            for (DynamicObject entry : stockChangeBill.getDynamicObjectCollection(StockChangeLogConsts.KEY_STOCKENTRY)) {
                entryIds.add(entry.getPkValue().toString());
            }
        }
        // Logs are matched by change entry id, as getStockChangeLogMap reads them, or by change
        // bill id.
        String logName = StockChangeUtils.getEntityName(3, 4, stockChangeBills[0].getDataEntityType().getName());
        QFilter filter = new QFilter(StockChangeLogConsts.KEY_ENTRY_STOCKCHANGEENTRYID, "in", entryIds)
                .or(new QFilter(StockChangeLogConsts.KEY_ENTRY_STOCKCHANGEID, "in", billIds));
        DeleteServiceHelper.delete(logName, filter.toArray());
    }
}
