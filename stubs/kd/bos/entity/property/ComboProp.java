/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import java.util.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.standin.Values;

public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> items;

    public ComboProp(String name, List<ValueMapItem> items) {
        super(name);
        this.items = items;
    }

    public List<ValueMapItem> getComboItems() { return items; }

    public Object convert(Object value) { return value == null ? null : Values.toText(value); }
    public Object emptyValue() { return ""; }
}
