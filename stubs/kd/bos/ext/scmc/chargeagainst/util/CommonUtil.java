/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.util;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;

public class CommonUtil {
    /** Names of the decimal (quantity / amount) fields of the bill's entry entryKey; empty when no such entry. */
    public static List<String> getAmoutAndQtyFieldList(DynamicObject bill, String entryKey) {
        List<String> fields = new ArrayList<>();
        EntityType entry = ((MainEntityType) bill.getDataEntityType()).getAllEntities().get(entryKey);
        if (entry != null) {
            for (IDataEntityProperty prop : entry.getProperties()) {
                if (prop instanceof DecimalProp) {
                    fields.add(prop.getName());
                }
            }
        }
        return fields;
    }

    public static OperateOption getCaOption() {
        return OperateOption.create();
    }

    public static String getBillNo(DynamicObject bill) {
        return bill.getString("billno");
    }
}
