/*
 * Rounds the quantity fields of a row to its unit's number of decimal places, using the unit's
 * precisionaccount setting, mapped through getPrecisionDeal, as the rounding mode.
 */
package kd.bd.mpdm.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计量单位精度工具类
 */
public class UnitPrecisionUtils {

    private UnitPrecisionUtils() {
    }

    /**
     * 获取计量单位精度处理方式对应的舍入类型
     * These are the legacy BigDecimal rounding constants: "1" gives 4 (ROUND_HALF_UP), "2" gives 1
     * (ROUND_DOWN), "3" gives 0 (ROUND_UP). Any other value, null included, rounds half up.
     */
    public static int getPrecisionDeal(String precisionaccount) {
        if ("2".equals(precisionaccount)) {
            return 1;
        }
        if ("3".equals(precisionaccount)) {
            return 0;
        }
        return 4;
    }

    /**
     * 按单位精度处理行上的数量字段；行上无单位或数量为空时不处理
     */
    public static void caleQtyPrecision(DynamicObject row, String unitField, String... qtyFields) {
        DynamicObject unit = row.getDynamicObject(unitField);
        if (unit == null) {
            return;
        }
        int precision = unit.getInt("precision");
        // Example: precision 2 with precisionaccount "2" gives DOWN, so 1.239 becomes 1.23; with
        // "3" (UP) it becomes 1.24.
        RoundingMode roundingMode = RoundingMode.valueOf(getPrecisionDeal(unit.getString("precisionaccount")));
        for (String qtyField : qtyFields) {
            BigDecimal qty = row.getBigDecimal(qtyField);
            // Empty quantity fields stay null and are not turned into zero.
            if (qty != null) {
                // setScale can also pad the value: 5 at precision 2 is stored as 5.00.
                row.set(qtyField, qty.setScale(precision, roundingMode));
            }
        }
    }
}
