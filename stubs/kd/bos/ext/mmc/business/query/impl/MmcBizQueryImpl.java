/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.mmc.business.query.impl;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public abstract class MmcBizQueryImpl {
    public MmcBizQueryImpl() {}
    public String getSelectProperties() { throw new UnsupportedOperationException("stand-in"); }
    public String getKeyEntityID() { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObject loadSingleFromCache(QFilter[] filters, String selectProperties, String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
