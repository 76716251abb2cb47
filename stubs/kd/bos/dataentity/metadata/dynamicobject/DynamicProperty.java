/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    private IDataEntityType parent;
    private String displayName;

    public DynamicProperty() {}
    public DynamicProperty(String name) { this.name = name; }

    public String getName() { return name; }
    public String getAlias() { return alias != null ? alias : "f" + name; }
    public IDataEntityType getParent() { return parent; }
    public LocaleString getDisplayName() { return new LocaleString(displayName != null ? displayName : name); }

    // host side
    public void setAlias(String alias) { this.alias = alias; }
    public void setParent(IDataEntityType parent) { this.parent = parent; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    /** The stored form of a value set on this property (numbers and flags converted to the field's kind). */
    public Object convert(Object value) { return value; }

    /** The value read from an empty field. */
    public Object emptyValue() { return null; }
}
