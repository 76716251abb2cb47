/*
 * Shows a multi-select base data collection as comma-separated labels, one per entry. Each label
 * comes from the handler that PropHandlerFactory picks for the entry's "fbasedataid" property. A
 * null or empty collection gives the StockChangeLogUtils_0 text. The diff compares the joined
 * strings.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bd.mpdm.common.prop.factory.PropHandlerFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public class MulBasedataDynamicObjectCollectionHandler implements EntityValueHandler {

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection)value;
        if (Objects.isNull(mulBasedataDynamicObjectCollection) || mulBasedataDynamicObjectCollection.isEmpty()) {
            return ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
        } else {
            StringJoiner stringJoiner = new StringJoiner(",");
            // Labels follow the collection's order, so the same items in a different order count
            // as a change; for example, [A,B] against [B,A] gives "A,B->B,A".
            for (DynamicObject dymValue : mulBasedataDynamicObjectCollection) {
                DynamicObject refBaseData = dymValue.getDynamicObject("fbasedataid"); // 引用的基础资料
                IDataEntityProperty refType = dymValue.getDataEntityType().getProperties().get("fbasedataid");
                // The caller's params are passed on, so options such as a BigDecimal "precision"
                // also apply to the referenced values.
                String str = PropHandlerFactory.getEntityValueHandler(refType, refBaseData, null).getStringValue(refBaseData, refType, params);
                stringJoiner.add(str);
            }
            return stringJoiner.toString();
        }
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        return StringUtils.equals(oldStr, newStr) ? newStr : compareStr;
    }

}
