/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** An open type (no name given, or marked open) grows a property when an unknown name is set. */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private String alias;
    private String dbRouteKey = "scm";
    private LocaleString displayName;
    private IDataEntityType parent;
    private boolean open;

    public DynamicObjectType() {
        this(null);
        open = true;
    }

    public DynamicObjectType(String name) { this.name = name; }

    public String getName() { return name; }
    public String getAlias() { return alias != null ? alias : "t_" + name; }
    public String getDBRouteKey() { return dbRouteKey; }
    public DataEntityPropertyCollection getProperties() { return properties; }
    public IDataEntityProperty getProperty(String name) { return properties.get(name); }
    public IDataEntityType getParent() { return parent; }
    public LocaleString getDisplayName() { return new LocaleString(displayName != null ? displayName.getLocaleValue() : name); }

    // host side
    /** Adds (or replaces, by name) a property declared by this type. */
    public <P extends DynamicProperty> P addProperty(P prop) {
        prop.setParent(this);
        IDataEntityProperty old = properties.get(prop.getName());
        if (old != null) {
            properties.set(properties.indexOf(old), prop);
        } else {
            properties.add(prop);
        }
        return prop;
    }

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public void setAlias(String alias) { this.alias = alias; }
    public void setDBRouteKey(String dbRouteKey) { this.dbRouteKey = dbRouteKey; }
    public void setDisplayName(String displayName) { this.displayName = new LocaleString(displayName); }
    public void setParent(IDataEntityType parent) { this.parent = parent; }
}
