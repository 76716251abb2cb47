/*
 * Converts a multi-select combo value, held as a comma-separated string of item values, into
 * comma-joined localized item names. Unknown values are kept raw, and the StockChangeLogUtils_0
 * text is used when nothing remains. The diff compares these texts.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.MulComboProp;

public class MulComboPropHandler implements EntityValueHandler {

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        MulComboProp prop = (MulComboProp)valueType;
        Map<String, String> valueDes = new HashMap<>(prop.getComboItems().size());
        for (ValueMapItem comboItem : prop.getComboItems()) {
            valueDes.put(comboItem.getValue(), comboItem.getName().getLocaleValue());
        }
        StringJoiner stringJoiner = new StringJoiner(",");
        // For example, ",1,,2," with items 1 as Red and 2 as Blue splits into "", "1", "", "2"
        // (split drops trailing empties). Empty parts are skipped, which gives "Red,Blue".
        String[] values = value != null ? value.toString().split(",") : new String[0];
        for (String item : values) {
            if (item.isEmpty()) {
                continue;
            }
            String valName = valueDes.getOrDefault(item, item);
            stringJoiner.add(valName);
        }
        // The joiner is empty only when the value is null or holds nothing but commas.
        return StringUtils.isNotEmpty(stringJoiner.toString()) ? stringJoiner.toString()
            : ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        // Order matters, so "1,2" and "2,1" are reported as a change.
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        return StringUtils.equals(oldStr, newStr) ? newStr : compareStr;
    }
}
