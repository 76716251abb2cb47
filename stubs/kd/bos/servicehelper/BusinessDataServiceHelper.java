/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

/** Loads complete copies from the store; select lists are accepted and ignored. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return Store.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return loadFromCache(pks, type.getName()).values().toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject stored = Store.find(entityName, pk);
        return stored == null ? null : Store.load(stored);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) { return loadSingle(pk, entityName); }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        List<DynamicObject> found = Store.load(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) { return loadSingle(entityName, filters); }
    /**
     * Always reads the store afresh, unlike the platform, which may answer from its cache with
     * data older than the database.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) { return loadSingle(pk, entityName); }
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) { return loadSingle(pk, entityName); }

    /** pk to object, in the order of the pks; absent pks are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject obj = loadSingle(pk, entityName);
            if (obj != null) {
                result.put(obj.getPkValue(), obj);
            }
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        Store.load(entityName, filters).forEach(obj -> result.put(obj.getPkValue(), obj));
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) { return loadFromCache(entityName, filters); }

    public static DynamicObject newDynamicObject(String entityName) { return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName)); }
}
