/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

public class LongProp extends DynamicProperty {
    public LongProp(String name) { super(name); }

    public Object convert(Object value) { return Values.toLong(value); }
    public Object emptyValue() { return 0L; }
}
