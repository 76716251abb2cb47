/*
 * Small helpers for DynamicObject ids and field paths: id extraction from an object or Long,
 * null-or-zero id checks, and a dotted property path built from entry nesting.
 */
package kd.bd.mpdm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

public class MpdmDyObjUtils {

    /**
     * A DynamicObject yields its id field and a Long is returned as is; null or any other type,
     * such as Integer or String, yields null.
     */
    public static Long getDyObjId(Object dyObj) {
        if (dyObj == null) {
            return null;
        }
        if (dyObj instanceof DynamicObject) {
            return ((DynamicObject) dyObj).getLong("id");
        }
        if (dyObj instanceof Long) {
            return (Long) dyObj;
        }
        return null;
    }

    /**
     * Treats both null and 0 as no id.
     */
    public static boolean isEmptyId(Long longID) {
        if (longID == null) {
            return true;
        }
        if (longID == 0L) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmptyId(Long longID) {
        return !isEmptyId(longID);
    }

    /**
     * 获取字段路径，字段所在的每层分录标识依次加在前面
     *
     * @param field      字段标识
     * @param parentProp 字段所属实体类型
     * @return 字段路径
     */
    public static String getFieldPath(String field, IDataEntityType parentProp) {
        // Each EntryType level prefixes its name and recurses to its parent, and a non-entry type
        // ends the chain. E.g. qty in subentry sub under entry ent gives ent.sub.qty.
        if (parentProp instanceof EntryType) {
            field = parentProp.getName() + "." + field;
            return getFieldPath(field, parentProp.getParent());
        }
        return field;
    }

}
