/*
 * Applies the plan-scope feature to component list rows: a system parameter switches it on, and a
 * plan-scope service supplies the org, warehouse and location a row draws from.
 */
package kd.bd.mpdm.common.mftorder.utils;

import java.util.Map;

import kd.bd.mpdm.common.utils.ManuSysParameterUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 计划范围：组件清单行的供应组织、仓库和仓位
 */
public class PlanScopeHelper {

    /**
     * 是否启用计划范围：制造系统参数 mmcconfig 的 stock_enablePlanScope，默认不启用。
     */
    public static boolean isUsePlanscope() {
        // parseBoolean gives true only for the text "true" in any letter case; a missing parameter
        // falls back to "false".
        return Boolean.parseBoolean(
            ManuSysParameterUtil.getParamCacheVal("mmcconfig", "stock_enablePlanScope", "false"));
    }

    /**
     * Sets the row's supplyorgid, warehouseid and location from the plan scope of the material in
     * the org. The supply info is asked of the plan-scope service (mmc / mrp / PlanScopeService,
     * getSupplyInfoByPlanScope). It is a map with the keys "supplyorgid", "warehouseid" and
     * "location" (objects or ids). Without a supply org the row is left as it was.
     */
    public static void setStockEntryWarehouseByPlanScopeSer(DynamicObject stockEntry, DynamicObject orderEntry,
            long masterId, DynamicObject org, DynamicObject mftMaterial, Map<String, Object> supplyInfo) {
        supplyInfo = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mmc", "mrp",
                "PlanScopeService", "getSupplyInfoByPlanScope",
                new Object[] { orderEntry, Long.valueOf(masterId), org, mftMaterial });
        // Only supplyorgid is checked: once it is present, warehouseid and location are copied as
        // well, so a null in either clears the row's value.
        if (supplyInfo == null || supplyInfo.get("supplyorgid") == null) {
            return;
        }
        stockEntry.set("supplyorgid", supplyInfo.get("supplyorgid"));
        stockEntry.set("warehouseid", supplyInfo.get("warehouseid"));
        stockEntry.set("location", supplyInfo.get("location"));
    }
}
