/*
 * Turns the rows of a multi-select base-data collection into the ids of the base data they
 * reference, read from each row's fbasedataid object.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 多选基础资料工具类
 */
public class MulBaseDataUtils {

    private MulBaseDataUtils() {
    }

    /**
     * 获取多选基础资料引用的基础资料主键，行上无引用时跳过
     */
    public static List<Long> getPkValuesByMulData(DynamicObjectCollection coll) {
        // Sized for one id per row; the list can end up shorter because rows without a reference
        // are skipped, and a null coll throws.
        List<Long> pkValues = new ArrayList<>(coll.size());
        for (DynamicObject row : coll) {
            DynamicObject baseData = row.getDynamicObject("fbasedataid");
            if (baseData != null) {
                pkValues.add(baseData.getLong("id"));
            }
        }
        return pkValues;
    }
}
