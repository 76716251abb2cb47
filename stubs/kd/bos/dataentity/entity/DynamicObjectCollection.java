/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.entity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() {}
    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {}
    public DynamicObject addNew() { throw new UnsupportedOperationException("stand-in"); }
    public DynamicObjectType getDynamicObjectType() { throw new UnsupportedOperationException("stand-in"); }
}
