/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.mmc.business.query.impl;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class MmcBizQueryImpl {
    public MmcBizQueryImpl() {}

    public DynamicObject loadSingleFromCache(QFilter[] filters, String selectProperties, String entityName) {
        Iterator<DynamicObject> found = BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters).values().iterator();
        return found.hasNext() ? found.next() : null;
    }
}
