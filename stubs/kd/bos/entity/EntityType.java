/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;

/** Type of a bill head or of an entry: pk "id" (LongProp). */
public class EntityType extends DynamicObjectType {
    private String extendName;

    public EntityType(String name) {
        super(name);
        addProperty(new LongProp("id"));
    }

    public String getName() { return super.getName(); }
    public String getExtendName() { return extendName; }
    public IDataEntityProperty getPrimaryKey() { return getProperty("id"); }

    /** Own property, "entry.field", or a field of any entry (by plain name); null when absent. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty prop = getProperty(name);
        int dot = name.indexOf('.');
        if (prop == null && dot > 0 && getProperty(name.substring(0, dot)) instanceof EntryProp) {
            return ((EntityType) entryType(name.substring(0, dot))).findProperty(name.substring(dot + 1));
        }
        for (EntityType entry : entries()) {
            prop = prop != null ? prop : entry.findProperty(name);
        }
        return prop;
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(p -> fields.put(p.getName(), p));
        return fields;
    }

    public DataEntityPropertyCollection getProperties() { return super.getProperties(); }
    public IDataEntityType getParent() { return super.getParent(); }

    // host side
    public void setExtendName(String extendName) { this.extendName = extendName; }

    /** The entry types declared directly by this type (not multi-basedata rows). */
    public List<EntityType> entries() {
        List<EntityType> list = new ArrayList<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp && !((EntryProp) p).isMulBasedata() && ((EntryProp) p).getItemType() instanceof EntityType) {
                list.add((EntityType) ((EntryProp) p).getItemType());
            }
        }
        return list;
    }

    private IDataEntityType entryType(String key) { return ((EntryProp) getProperty(key)).getItemType(); }
}
