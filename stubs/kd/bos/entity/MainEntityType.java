/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String appId;
    private String mainOrg;
    private PermissionControlType permissionControlType = new PermissionControlType(null, false);

    public MainEntityType(String name) { super(name); }

    /** Every field of the head and of all entries by name (entries themselves left out; head first). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof EntryProp) || ((EntryProp) p).isMulBasedata()) {
                    fields.putIfAbsent(p.getName(), p);
                }
            }
        }
        return fields;
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        type.entries().forEach(e -> collect(e, all));
    }

    public String getAppId() { return appId; }
    public LocaleString getDisplayName() { return super.getDisplayName(); }
    public String getMainOrg() { return mainOrg; }
    public PermissionControlType getPermissionControlType() { return permissionControlType; }
    public Object createInstance() { return new DynamicObject(this); }

    // host side
    public void setAppId(String appId) { this.appId = appId; }
    public void setMainOrg(String mainOrg) { this.mainOrg = mainOrg; }
    public void setPermissionControlType(PermissionControlType type) { this.permissionControlType = type; }
}
