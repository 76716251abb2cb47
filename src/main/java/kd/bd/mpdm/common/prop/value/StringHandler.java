/*
 * Renders plain string property values for change logs, replacing a null or empty value with a
 * placeholder loaded through ResManager. Its diff method renders both sides the same way and joins
 * them with "->" only when they differ.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.Map;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public class StringHandler implements EntityValueHandler {

	@Override
	public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
		// The value is cast to String before the emptiness check, so callers must pass a String or
		// null; both null and "" yield the placeholder.
		return StringUtils.isNotEmpty((String)value)?value.toString():ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
	}

	@Override
	public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
		String oldStr = getStringValue(oldValue,valueType,params);
		String newStr = getStringValue(newValue,valueType,params);
		String compareStr = oldStr + "->" + newStr;
		// Because empty and null both render as the placeholder, a change from null to "" counts
		// as no change and returns only the placeholder.
		return StringUtils.equals(oldStr,newStr)?newStr:compareStr;
	}
}
