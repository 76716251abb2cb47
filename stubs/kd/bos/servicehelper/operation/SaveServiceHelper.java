/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    /** Stores the objects under their own entity, giving new objects and rows their pk. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            Store.save(null, obj);
        }
    }

    public static void update(DynamicObject[] objects) { save(objects); }

    /** The save operation: pks assigned, billstatus kept or "A". */
    public static OperationResult saveOperate(String entityName, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objects) {
            if (obj.containsProperty("billstatus") && obj.getString("billstatus").trim().isEmpty()) {
                obj.set("billstatus", "A");
            }
            Store.save(entityName, obj);
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }
}
