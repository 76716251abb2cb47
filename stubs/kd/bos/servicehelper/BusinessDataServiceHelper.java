/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject loadSingle(Object pk, String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) { throw new UnsupportedOperationException("stand-in"); }
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject newDynamicObject(String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
