package kd.bd.mpdm.common.poromanuftech.ext;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 由工艺方案生成工序计划时的扩展接口
 */
public interface IGenManftechByProgrameExt {
    /**
     * Runs after every standard field of the new operation row is set.
     * @param entryObj 工艺方案工序行
     * @param orderEntryObj 订单分录
     * @param newEntryObj 新工序行
     * @param orderTechnicsObj 工序计划单头
     */
    void setProgrameExtField(DynamicObject entryObj, DynamicObject orderEntryObj, DynamicObject newEntryObj,
            DynamicObject orderTechnicsObj);
}
