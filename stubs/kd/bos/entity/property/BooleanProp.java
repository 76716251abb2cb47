/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

public class BooleanProp extends DynamicProperty {
    public BooleanProp(String name) { super(name); }

    public Object convert(Object value) { return Values.toBool(value); }
    public Object emptyValue() { return false; }
}
