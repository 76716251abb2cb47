/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/**
 * A form's data model over one DynamicObject. A key declared in an entry reads and writes the
 * row of that entry (row 0 when none is given).
 */
public class Model implements IDataModel {
    private final DynamicObject dataEntity;
    private boolean dataChanged;

    public Model(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** A model over a new object of the entity. */
    public Model(String entityName) {
        this(new DynamicObject(EntityMetadataCache.getDataEntityType(entityName)));
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getEntryRowEntity(entry, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        (entry == null ? dataEntity : getEntryRowEntity(entry, row)).set(key, value);
        dataChanged = true;
    }

    @Override
    public DynamicObject getDataEntity() { return dataEntity; }

    @Override
    public DynamicObject getDataEntity(boolean withEntries) { return dataEntity; }

    @Override
    public MainEntityType getDataEntityType() { return (MainEntityType) dataEntity.getDataEntityType(); }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) { return getEntryEntity(entryKey).get(row); }

    /** The rows of an entry; a sub-entry's rows are those under row 0 of its parent entry. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntityType entry = getDataEntityType().getAllEntities().get(entryKey);
        IDataEntityType parent = entry == null ? null : entry.getParent();
        if (parent == null || parent instanceof MainEntityType) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        return getEntryRowEntity(parent.getName(), 0).getDynamicObjectCollection(entryKey);
    }

    @Override
    public void setDataChanged(boolean changed) { dataChanged = changed; }

    /** Whether a value was set since the last setDataChanged(false). */
    public boolean isDataChanged() { return dataChanged; }

    /** The entry that declares key, or null for a head field (or an undeclared key). */
    private String entryOf(String key) {
        IDataEntityProperty prop = getDataEntityType().findProperty(key);
        IDataEntityType owner = prop == null ? null : prop.getParent();
        return owner == null || owner instanceof MainEntityType ? null : owner.getName();
    }
}
