/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

public class PKFieldProp extends DynamicProperty {
    private final boolean refId;

    public PKFieldProp(String name, boolean refId) {
        super(name);
        this.refId = refId;
    }

    public boolean isRefId() { return refId; }

    public Object convert(Object value) { return Values.toLong(value); }
    public Object emptyValue() { return 0L; }
}
