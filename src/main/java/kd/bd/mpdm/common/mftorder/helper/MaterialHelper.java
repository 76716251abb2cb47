/*
 * Resolves the business unit of a material from its production info. It follows the master
 * material to its base unit and then reloads that unit from the measure unit entity.
 */
package kd.bd.mpdm.common.mftorder.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料帮助类
 */
public class MaterialHelper {

    /**
     * Static methods only; the private constructor prevents instances.
     */
    private MaterialHelper() {
    }

    /**
     * 获取物料的业务单位：物料生产信息对应物料的基本单位。
     *
     * The unit is read again from bd_measureunits so that it carries precision and
     * precisionaccount. Null when the production info, its material or the unit is missing.
     */
    public static DynamicObject getMaterialBizUnit(DynamicObject materialMftInfo) {
        // Each step tolerates null, so a missing link at any point ends in the null return below.
        DynamicObject material = materialMftInfo == null ? null : materialMftInfo.getDynamicObject("masterid");
        DynamicObject unit = material == null ? null : material.getDynamicObject("baseunit");
        if (unit == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(unit.getPkValue(), "bd_measureunits");
    }
}
