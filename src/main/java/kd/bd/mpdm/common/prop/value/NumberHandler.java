/*
 * Prints numeric values with toString and shows null as "". The diff adds an up or down arrow from
 * a BigDecimal comparison when both texts are non-empty.
 */
package kd.bd.mpdm.common.prop.value;

import java.math.BigDecimal;
import java.util.Map;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;

public class NumberHandler implements EntityValueHandler {
    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        // Null gives "" rather than the none text, so a cleared value shows as, for example,
        // "5->".
        return String.valueOf(value != null ? value.toString() : "");
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        if (StringUtils.equals(oldStr, newStr)) {
            return newStr;
        } else if (oldStr.isEmpty() || newStr.isEmpty()) {
            return compareStr;
        } else {
            // Reached only when the texts differ and neither is empty. Both values must then parse
            // as BigDecimal.
            if (new BigDecimal(oldStr).compareTo(new BigDecimal(newStr)) < 0) {
                // The order is numeric, not textual; for example, "3" against "10" gets an up
                // arrow.
                compareStr += " ↑";
            } else {
                compareStr += " ↓";
            }
            return compareStr;
        }
    }

}
