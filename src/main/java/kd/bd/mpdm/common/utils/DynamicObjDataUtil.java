/*
 * Pass-through readers of a DynamicObject: a string field goes to the object's getString, and the
 * primary key goes to MpdmDyObjUtils.getDyObjId.
 */
package kd.bd.mpdm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象取值工具类
 */
public class DynamicObjDataUtil {

    private DynamicObjDataUtil() {
    }

    public static String getDynamicObjectStringData(DynamicObject obj, String field) {
        return obj.getString(field);
    }

    /**
     * The primary key as a Long, read from "id".
     */
    public static Object getDynamicObjectPK(DynamicObject obj) {
        return MpdmDyObjUtils.getDyObjId(obj);
    }
}
