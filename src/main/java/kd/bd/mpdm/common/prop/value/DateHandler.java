/*
 * Formats date values with the yyyy/MM/dd HH:mm pattern, shows null as the StockChangeLogUtils_0
 * text, and compares the formatted strings for the "old->new" diff.
 */
package kd.bd.mpdm.common.prop.value;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public class DateHandler implements EntityValueHandler {
    public static final String KEY_ENTRY_DATEFORMAT = "yyyy/MM/dd HH:mm";

    @Override
    public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
        // A new formatter on each call means no formatter is shared between threads. Seconds are
        // dropped, so two times within the same minute compare as equal in the diff.
        return value != null ? new SimpleDateFormat(KEY_ENTRY_DATEFORMAT).format((Date)value)
            : ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
    }

    @Override
    public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
        String oldStr = getStringValue(oldValue, valueType, params);
        String newStr = getStringValue(newValue, valueType, params);
        String compareStr = oldStr + "->" + newStr;
        return StringUtils.equals(oldStr, newStr) ? newStr : compareStr;
    }

}
