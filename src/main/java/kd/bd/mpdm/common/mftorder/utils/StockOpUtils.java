/*
 * Finishes order saves on the stock side. addStockIdToSet collects ids from save results.
 * callOrderToStock then takes those ids plus the updated stocks and runs the qualifying ones
 * through submit and audit in one batch.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bd.mpdm.common.utils.OperateUtil;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class StockOpUtils {

    private StockOpUtils() {
    }

    /**
     * Adds the pks saved successfully to stockIds.
     */
    public static void addStockIdToSet(Set<Long> stockIds, OperationResult saveResult) {
        for (Object pk : saveResult.getSuccessPkIds()) {
            // Each pk goes through toString, so pks of any numeric type become Long; a non-numeric
            // pk throws NumberFormatException.
            stockIds.add(Long.valueOf(pk.toString()));
        }
    }

    /**
     * Last step of the order save: hands the result on to the stocks touched (the new ones by id
     * and the updated ones). Stocks still in status "A" whose transaction type audits the stock
     * (isauditstock) are submitted and audited.
     */
    public static void callOrderToStock(String stockEntity, List<DynamicObject> updatedStocks, Set<Long> savedStockIds) {
        // Builds a new set, so the caller's savedStockIds is left unchanged.
        Set<Object> stockIds = new HashSet<>(savedStockIds);
        for (DynamicObject stock : updatedStocks) {
            stockIds.add(stock.getPkValue());
        }
        if (stockIds.isEmpty()) {
            // When nothing was saved or updated, no load and no operation is run.
            return;
        }
        List<Object> auditIds = new ArrayList<>(stockIds.size());
        // Loads only id, status and transaction type, which is all the audit test below reads.
        DynamicObject[] stocks = BusinessDataServiceHelper.load(stockEntity, "id,billstatus,transactiontypeid",
                new QFilter[]{new QFilter("id", "in", stockIds)});
        for (DynamicObject stock : stocks) {
            DynamicObject tran = stock.getDynamicObject("transactiontypeid");
            // outsourcing transaction types carry no isauditstock
            if (tran != null && tran.containsProperty("isauditstock") && tran.getBoolean("isauditstock")
                    && "A".equals(stock.getString("billstatus"))) {
                auditIds.add(stock.getPkValue());
            }
        }
        if (auditIds.isEmpty()) {
            return;
        }
        OperateOption option = OperateUtil.createOperateOption();
        // Submit runs on the whole batch before audit; the first failing step throws, so audit is
        // never attempted after a failed submit.
        for (String operation : new String[]{"submit", "audit"}) {
            OperationResult result = OperationServiceHelper.executeOperate(operation, stockEntity, auditIds.toArray(), option);
            if (!result.isSuccess()) {
                // The message carries the error details of the operation result, taken from
                // OrderOpUtils.getErrDetail.
                throw new KDBizException(new ErrorCode("AutoGenerateStock5", String.format(ResManager.loadKDString(
                        "操作失败，审核组件清单异常：%1$s", "StockOpUtils_0", "bd-mpdm-common", new Object[0]),
                        OrderOpUtils.getErrDetail(result))));
            }
        }
    }
}
