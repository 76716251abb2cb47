/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.basedata;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) { throw new UnsupportedOperationException("stand-in"); }
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeSelf) { throw new UnsupportedOperationException("stand-in"); }
    public static Map<String, Object> getBaseAccountingInfo(Long orgId) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long destUnitId) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject getDefaultCtrlStrtgy(String entityName) { throw new UnsupportedOperationException("stand-in"); }
    public static DynamicObject getCtrlview(String entityName) { throw new UnsupportedOperationException("stand-in"); }
}
