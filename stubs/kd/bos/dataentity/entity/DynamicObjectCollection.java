/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

import java.util.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType itemType;
    private Object parent;

    public DynamicObjectCollection() {}
    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }

    public DynamicObjectType getDynamicObjectType() { return itemType; }

    /** Host side: the owner taking this collection over (set on an entry property). */
    void adopt(DynamicObjectType type, Object owner) {
        if (itemType == null) {
            itemType = type;
        }
        parent = owner;
        forEach(this::own);
    }

    private DynamicObject own(DynamicObject row) {
        if (row != null && parent != null) {
            row.setParent(parent);
        }
        return row;
    }

    public boolean add(DynamicObject row) { return super.add(own(row)); }
    public void add(int index, DynamicObject row) { super.add(index, own(row)); }
    public DynamicObject set(int index, DynamicObject row) { return super.set(index, own(row)); }
    public boolean addAll(Collection<? extends DynamicObject> rows) { rows.forEach(this::own); return super.addAll(rows); }
    public boolean addAll(int index, Collection<? extends DynamicObject> rows) { rows.forEach(this::own); return super.addAll(index, rows); }
}
