/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    public Map<String, IDataEntityProperty> getAllFields() { throw new UnsupportedOperationException("stand-in"); }
    public Map<String, EntityType> getAllEntities() { throw new UnsupportedOperationException("stand-in"); }
    public String getAppId() { throw new UnsupportedOperationException("stand-in"); }
    public LocaleString getDisplayName() { throw new UnsupportedOperationException("stand-in"); }
    public String getMainOrg() { throw new UnsupportedOperationException("stand-in"); }
    public PermissionControlType getPermissionControlType() { throw new UnsupportedOperationException("stand-in"); }
    public Object createInstance() { throw new UnsupportedOperationException("stand-in"); }
}
