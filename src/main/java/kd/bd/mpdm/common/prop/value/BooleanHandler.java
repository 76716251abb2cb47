/*
 * Renders boolean property values as localized yes/no texts and joins differing old and new texts
 * with "->". A null value counts as false on both paths, so null against false reports no change.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.Map;
import java.util.Objects;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public class BooleanHandler implements EntityValueHandler {
    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        return getDesc(Objects.isNull(value) ? Boolean.FALSE : (Boolean)value);
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldDesc = getDesc(Objects.isNull(oldValue) ? Boolean.FALSE : (Boolean)oldValue);
        String newDesc = getDesc(Objects.isNull(newValue) ? Boolean.FALSE : (Boolean)newValue);
        return StringUtils.equals(oldDesc, newDesc) ? newDesc : oldDesc + "->" + newDesc;
    }

    /**
     * The callers map null to false before calling, so the unboxing here always receives a
     * non-null Boolean.
     */
    private String getDesc(Boolean value) {
        return value ? ResManager.loadKDString("是", "StockChangeLogUtils_12", "bd-mpdm-common")
            : ResManager.loadKDString("否", "StockChangeLogUtils_11", "bd-mpdm-common");
    }

}
