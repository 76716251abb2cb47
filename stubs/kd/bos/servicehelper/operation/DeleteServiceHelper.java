/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.operation;

import java.util.Collections;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        for (DynamicObject stored : Store.all(entityName)) {
            if (Store.matches(filters, stored, Collections.emptyMap())) {
                Store.remove(entityName, stored.getPkValue());
            }
        }
    }
}
