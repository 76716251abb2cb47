/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.scmc.chargeagainst.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BotpLinkHelper {
    /** Empties the head link rows ("billhead_lk"). */
    public static void clearBillLink(DynamicObject bill) {
        if (bill.containsProperty("billhead_lk")) {
            bill.getDynamicObjectCollection("billhead_lk").clear();
        }
    }

    /** Empties each row's "<entry>_lk" rows; the entry key is the row type's name. */
    public static void clearBillEntryLink(DynamicObjectCollection entries) {
        for (DynamicObject row : entries) {
            String key = row.getDataEntityType().getName() + "_lk";
            if (row.containsProperty(key)) {
                row.getDynamicObjectCollection(key).clear();
            }
        }
    }
}
