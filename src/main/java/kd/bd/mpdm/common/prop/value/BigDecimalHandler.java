/*
 * Formats decimal property values as text and builds "old->new" change strings marked with an up
 * or down arrow. getStringValue turns Integer and Long into BigDecimal. It then rounds half-up to
 * the smaller of the value's own scale and an optional "precision" entry in params, and prints
 * engineering notation. getStringDiffValue formats both sides this way and compares the formatted
 * numbers, not the raw ones.
 */
package kd.bd.mpdm.common.prop.value;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BigDecimalHandler implements EntityValueHandler {
    private static final String PRECISIONSTR = "precision";

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        params = params == null ? new HashMap<>() : params;
        if (Objects.isNull(value)) {
            // Null is shown as "0" so that getStringDiffValue can still parse it as a number. Any
            // value other than BigDecimal, Integer or Long fails the cast below.
            return "0";
        }
        if (value instanceof Integer || value instanceof Long) {
            value = BigDecimal.valueOf(((Number)value).longValue());
        }
        int scale = ((BigDecimal)value).scale();
        // Without a "precision" entry the value keeps its own scale. For example, 2.345 (scale 3)
        // with precision 2 becomes 2.35, but with precision 5 it stays 2.345, because the minimum
        // means rounding never adds digits.
        int precision = (Integer)params.getOrDefault(PRECISIONSTR, scale);
        int scalePrecision = Math.min(scale, precision);
        BigDecimal newValueBigDecimal = ((BigDecimal)value).setScale(scalePrecision, RoundingMode.HALF_UP);
        return newValueBigDecimal.toEngineeringString();
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        // The comparison runs on the rounded texts. Values equal after rounding, such as 1.004 and
        // 1.001 at precision 2, return only newStr with no arrow.
        int compare = new BigDecimal(oldStr).compareTo(new BigDecimal(newStr));
        if (compare == 0) {
            return newStr;
        } else {
            if (compare < 0) {
                compareStr += " ↑";
            } else {
                compareStr += " ↓";
            }
            return compareStr;
        }
    }

}
