/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public String getName() { throw new UnsupportedOperationException("stand-in"); }
    public String getExtendName() { throw new UnsupportedOperationException("stand-in"); }
    public IDataEntityProperty getPrimaryKey() { throw new UnsupportedOperationException("stand-in"); }
    public IDataEntityProperty findProperty(String name) { throw new UnsupportedOperationException("stand-in"); }
    public Map<String, IDataEntityProperty> getFields() { throw new UnsupportedOperationException("stand-in"); }
    public DataEntityPropertyCollection getProperties() { throw new UnsupportedOperationException("stand-in"); }
    public IDataEntityType getParent() { throw new UnsupportedOperationException("stand-in"); }
}
