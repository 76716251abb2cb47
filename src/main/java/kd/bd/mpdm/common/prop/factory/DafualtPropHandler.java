/*
 * Fallback value handler that renders a value with toString, or an empty string for null, and
 * describes a change as old->new only when the two renderings differ.
 */
package kd.bd.mpdm.common.prop.factory;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;

/**
 * @className： DafualtPropHandler
 * @description: 值处理器工厂类，默认实现
 */
public class DafualtPropHandler implements EntityValueHandler {

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        if (Objects.nonNull(value)) {
            return value.toString();
        }
        return "";
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        // If old is 5 and new is 7 the result is 5->7; if both render the same, such as null and
        // null giving two empty strings, only the new text is returned with no arrow.
        return StringUtils.equals(oldStr, newStr) ? newStr : compareStr;
    }

}
