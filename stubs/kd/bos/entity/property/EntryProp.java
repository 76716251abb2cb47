/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entry; a multi-basedata field is an entry property whose rows hold "fbasedataid". */
public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;
    private final boolean mulBasedata;

    public EntryProp(String name, DynamicObjectType itemType, boolean mulBasedata) {
        super(name);
        this.itemType = itemType;
        this.mulBasedata = mulBasedata;
    }

    public IDataEntityType getItemType() { return itemType; }

    public DynamicObjectType getDynamicCollectionItemPropertyType() { return itemType; }

    public boolean isMulBasedata() { return mulBasedata; }

    /** A new empty value for an owner. */
    public DynamicObjectCollection newCollection(Object owner) {
        return mulBasedata ? new MulBasedataDynamicObjectCollection(itemType, owner) : new DynamicObjectCollection(itemType, owner);
    }
}
