/*
 * Shows a combo property value as its item's localized name, falls back to the raw value, and uses
 * the StockChangeLogUtils_0 text when the result is empty. The diff formats both sides this way
 * and shows "old->new" only when the displayed texts differ.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.HashMap;
import java.util.Map;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

public class ComboPropHandler implements EntityValueHandler {

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        String valueStr = value == null ? "" : value.toString();
        ComboProp prop = (ComboProp)valueType;
        // The value-to-name map is rebuilt from the property's items on every call. valueType must
        // therefore be a ComboProp.
        Map<String, String> valueDes = new HashMap<>(prop.getComboItems().size());
        for (ValueMapItem comboItem : prop.getComboItems()) {
            valueDes.put(comboItem.getValue(), comboItem.getName().getLocaleValue());
        }
        // A value not among the items is shown as it is; for example, "3" with items "1" and "2"
        // gives "3". A null value becomes "" and so gives the none text unless an item has the
        // value "".
        String val = valueDes.getOrDefault(valueStr, valueStr);
        return StringUtils.isNotEmpty(val) ? val : ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        return StringUtils.equals(oldStr, newStr) ? newStr : compareStr;
    }
}
