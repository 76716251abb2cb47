/*
 * Contract for rendering a field value as text and for describing an old-to-new change of that
 * value as text.
 */
package kd.bd.mpdm.common.prop.factory;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface EntityValueHandler {

    String getStringValue(Object value, IDataEntityProperty valueType, Map<String, Object> params);

    String getStringDiffValue(Object oldValue, Object newValue, IDataEntityProperty valueType, Map<String, Object> params);
}
