/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

public class DecimalProp extends DynamicProperty {
    public DecimalProp(String name) { super(name); }

    public Object convert(Object value) { return Values.toDecimal(value); }
    public Object emptyValue() { return java.math.BigDecimal.ZERO; }
}
