/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Store;

public class BusinessDataReader {
    /** Resolves the references of the objects to the stored objects. */
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
        for (Object obj : dataEntities) {
            Store.resolve((DynamicObject) obj);
        }
    }
}
