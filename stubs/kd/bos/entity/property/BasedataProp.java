/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/** A reference: holds a DynamicObject of the base entity; "name_id" reads and writes its pk. */
public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() { return baseEntityId; }

    public IDataEntityType getComplexType() { return EntityMetadataCache.getDataEntityType(baseEntityId); }

    public IDataEntityProperty getRefIdProp() {
        LongProp id = new LongProp(getName() + "_id");
        id.setParent(getParent());
        return id;
    }
}
