/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

/** A text field; a multi-language one (locale) holds OrmLocaleValue. */
public class TextProp extends DynamicProperty {
    private final int maxLen;
    private final boolean locale;

    public TextProp(String name, int maxLen, boolean locale) {
        super(name);
        this.maxLen = maxLen;
        this.locale = locale;
    }

    public int getMaxLenth() { return maxLen; }

    public Object convert(Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return value;
        }
        String text = Values.toText(value);
        return locale ? new OrmLocaleValue(text) : text;
    }

    public Object emptyValue() { return ""; }
}
