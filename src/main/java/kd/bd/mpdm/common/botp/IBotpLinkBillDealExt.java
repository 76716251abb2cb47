/*
 * Hook contract used while linked downstream bills are rolled back: it supplies extra query fields
 * and a pre-rollback callback.
 */
package kd.bd.mpdm.common.botp;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 回滚下游关联单据时的扩展接口：扩展查询字段及回滚前处理
 */
public interface IBotpLinkBillDealExt {
    Set<String> getSelectFields(String entityNumber);

    /**
     * Runs before the status steps and may add messages or failed ids.
     */
    void beforeRollBackBill(String entityNumber, DynamicObjectCollection childrens,
                            OperateOption operateOption, StringBuilder rollbackResult, List<Object> failIds);
}
