/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

import java.util.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * Map-backed data object over its type. A reference property holds a DynamicObject, an entry
 * property a DynamicObjectCollection; "x_id" is the pk of reference x; dotted names read through
 * references and entries (first row); a property whose name contains dots wins over the path.
 */
public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Object parent;

    public DynamicObject(DynamicObjectType type) { this.type = type; }

    public Object get(String name) {
        IDataEntityProperty prop = type.getProperty(name);
        if (prop != null) {
            return get(prop);
        }
        BasedataProp ref = refOfId(name);
        if (ref != null) {
            DynamicObject obj = (DynamicObject) get(ref);
            return obj == null ? 0L : obj.getPkValue();
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                List<?> rows = (List<?>) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (type.isOpen()) {
            return null;
        }
        throw new IllegalArgumentException("stand-in: no property " + name + " on " + type.getName());
    }

    public Object get(IDataEntityProperty prop) {
        Object value = values.get(prop.getName());
        if (value != null) {
            return value;
        }
        if (prop instanceof EntryProp) {
            DynamicObjectCollection rows = ((EntryProp) prop).newCollection(this);
            values.put(prop.getName(), rows);
            return rows;
        }
        return prop instanceof DynamicProperty ? ((DynamicProperty) prop).emptyValue() : null;
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = type.getProperty(name);
        if (prop == null) {
            BasedataProp ref = refOfId(name);
            if (ref != null) {
                set(ref, value);
                return;
            }
            if (!type.isOpen()) {
                throw new IllegalArgumentException("stand-in: no property " + name + " on " + type.getName());
            }
            prop = type.addProperty(guess(name, value));
        }
        set(prop, value);
    }

    public void set(IDataEntityProperty prop, Object value) {
        if (prop instanceof BasedataProp) {
            value = reference((BasedataProp) prop, value);
        } else if (prop instanceof EntryProp) {
            EntryProp entry = (EntryProp) prop;
            DynamicObjectCollection rows = value == null ? entry.newCollection(this) : (DynamicObjectCollection) value;
            rows.adopt(entry.getDynamicCollectionItemPropertyType(), this);
            value = rows;
        } else if (prop instanceof DynamicProperty) {
            value = ((DynamicProperty) prop).convert(value);
        }
        values.put(prop.getName(), value);
    }

    private static Object reference(BasedataProp prop, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        Long pk;
        try {
            pk = Values.toLong(value);
        } catch (NumberFormatException e) {
            return Store.reference(prop.getBaseEntityId(), value); // text pk, e.g. an entity number
        }
        return pk == null || pk == 0L ? null : Store.reference(prop.getBaseEntityId(), pk);
    }

    private static DynamicProperty guess(String name, Object value) {
        if (value instanceof DynamicObject) {
            return new BasedataProp(name, ((DynamicObject) value).getDataEntityType().getName());
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectType itemType = ((DynamicObjectCollection) value).getDynamicObjectType();
            return new EntryProp(name, itemType != null ? itemType : new DynamicObjectType(),
                    value instanceof MulBasedataDynamicObjectCollection);
        }
        return new DynamicProperty(name);
    }

    private BasedataProp refOfId(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        IDataEntityProperty prop = type.getProperty(name.substring(0, name.length() - 3));
        return prop instanceof BasedataProp ? (BasedataProp) prop : null;
    }

    public String getString(String name) { return Values.toText(get(name)); }

    public long getLong(String name) {
        Long value = Values.toLong(get(name));
        return value == null ? 0L : value;
    }

    public int getInt(String name) { return (int) getLong(name); }

    public boolean getBoolean(String name) { return Boolean.TRUE.equals(Values.toBool(get(name))); }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = Values.toDecimal(get(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public Date getDate(String name) { return (Date) get(name); }
    public DynamicObject getDynamicObject(String name) { return (DynamicObject) get(name); }
    public DynamicObjectCollection getDynamicObjectCollection(String name) { return (DynamicObjectCollection) get(name); }

    public Object getPkValue() {
        IDataEntityProperty pk = type.getProperty("id");
        return pk == null ? null : get(pk);
    }

    public DynamicObjectType getDynamicObjectType() { return type; }
    public DynamicObjectType getDataEntityType() { return type; }
    public boolean containsProperty(String name) { return type.getProperty(name) != null; }
    public Object getParent() { return parent; }
    public void setParent(Object parent) { this.parent = parent; }
    public DataEntityState getDataEntityState() { return state; }

    public String toString() { return type.getName() + "#" + getPkValue(); }
}
