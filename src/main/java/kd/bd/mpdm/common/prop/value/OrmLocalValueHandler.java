/*
 * Renders a localized entity property value as change-log text and builds an old/new comparison
 * from two such values. getStringDiffValue renders both sides through getStringValue, so a null on
 * either side appears as the placeholder text loaded through ResManager.
 */
package kd.bd.mpdm.common.prop.value;

import java.util.Map;

import kd.bd.mpdm.common.prop.factory.EntityValueHandler;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

public class OrmLocalValueHandler implements EntityValueHandler {

	@Override
	public String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params) {
		OrmLocaleValue ormLocaleValue = (OrmLocaleValue)value;
		// A null value is not an error here; it falls through to the same placeholder
		// StringHandler uses, so both handlers log a missing value the same way.
		if (ormLocaleValue != null){
			return ormLocaleValue.getLocaleValue();
		}
		return ResManager.loadKDString("无", "StockChangeLogUtils_0", "bd-mpdm-common");
	}

	@Override
	public String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params) {
		String oldStr = getStringValue(oldValue,valueType,params);
		String newStr = getStringValue(newValue,valueType,params);
		String compareStr = oldStr + "->" + newStr;
		// Equal rendered values give just the new text, so an unchanged field logs as "X" rather
		// than "X->X".
		return StringUtils.equals(oldStr,newStr)?newStr:compareStr;
	}
}
