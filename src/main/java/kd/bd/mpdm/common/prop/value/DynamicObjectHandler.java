/*
 * Labels a referenced data object by its "name" field if its type has one, otherwise by "number",
 * otherwise by "id". A null object gets the StockChangeLogUtils_0 text. The diff compares these
 * labels, so two different objects with the same label show as unchanged.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.Map;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public class DynamicObjectHandler implements EntityValueHandler {
    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        DynamicObject dym = (DynamicObject)value;
        String strValue ;
        if (null == dym ) {
            strValue =  ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
        } else if (dym.getDynamicObjectType().getProperties().containsKey("name")) {
            strValue =  dym.getString("name");
        } else if (dym.getDynamicObjectType().getProperties().containsKey("number")) {
            strValue =  dym.getString("number");
        } else {
            strValue = dym.getString("id");
        }
        return strValue;
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        return StringUtils.equals(oldStr, newStr) ? newStr : compareStr;
    }
}
