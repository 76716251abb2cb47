/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.BaseData;
import kd.bos.standin.Org;

/** Answers from what the host declared through kd.bos.standin.BaseData and Org. */
public class BaseDataServiceHelper {
    /** The declared filter of the org, or a filter matching everything. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        QFilter filter = BaseData.filter(entityName, orgId);
        return filter != null ? filter : new QFilter("1", "=", 1);
    }

    /** The declared filters of the orgs joined with or, or a filter matching everything. */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeSelf) {
        QFilter result = null;
        for (Long orgId : orgIds) {
            QFilter filter = BaseData.filter(entityName, orgId);
            if (filter != null) {
                result = result == null ? filter : result.or(filter);
            }
        }
        return result != null ? result : new QFilter("1", "=", 1);
    }

    public static Map<String, Object> getBaseAccountingInfo(Long orgId) {
        return Org.accountingInfo(orgId);
    }

    /** A unit-conversion object (numerator, denominator) from the declared conversions; null when none. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long destUnitId) {
        BigDecimal[] conv = BaseData.unitConv(materialId, srcUnitId, destUnitId);
        if (conv == null) {
            return null;
        }
        DynamicObject muConv = BusinessDataServiceHelper.newDynamicObject("bd_measureunitconv");
        muConv.set("numerator", conv[0]);
        muConv.set("denominator", conv[1]);
        return muConv;
    }

    public static DynamicObject getDefaultCtrlStrtgy(String entityName) {
        return BaseData.ctrlStrategy(entityName);
    }

    public static DynamicObject getCtrlview(String entityName) {
        return BaseData.ctrlView(entityName);
    }
}
