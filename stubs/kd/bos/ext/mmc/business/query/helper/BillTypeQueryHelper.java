/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.mmc.business.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillTypeQueryHelper {
    /** The stored bos_billtype with billformid = entityName and isdefault true, or null. */
    public static DynamicObject getBillTypesCache(String entityName) {
        return BusinessDataServiceHelper.loadSingle("bos_billtype", "id",
                new QFilter[]{new QFilter("billformid", "=", entityName), new QFilter("isdefault", "=", true)});
    }
}
