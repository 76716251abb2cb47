/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class OrmUtils {
    /** Deep copy: every value, entry rows copied (their parent is the copy); referenced objects are shared. */
    public static Object clone(IDataEntityBase source, boolean b1, boolean b2) {
        // The flags b1 and b2 are ignored here, so every property is copied and the primary key
        // value is kept; the platform's OrmUtils.clone uses them to choose whether to copy only
        // database properties and whether to clear the primary key.
        DynamicObject src = (DynamicObject) source;
        DynamicObject copy = new DynamicObject(src.getDynamicObjectType());
        copy.setParent(src.getParent());
        for (IDataEntityProperty prop : src.getDynamicObjectType().getProperties()) {
            Object value = src.get(prop);
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = ((EntryProp) prop).newCollection(copy);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add((DynamicObject) clone(row, b1, b2));
                }
                value = rows;
            }
            copy.set(prop, value);
        }
        return copy;
    }

    public static IDataEntityType getDataEntityType(Class<?> type) {
        DynamicObjectType meta = new DynamicObjectType(type.getSimpleName());
        meta.setDBRouteKey("sys");
        return meta;
    }
}
