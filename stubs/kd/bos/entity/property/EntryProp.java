/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    public IDataEntityType getItemType() { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObjectType getDynamicCollectionItemPropertyType() { throw new UnsupportedOperationException("stand-in"); }
}
