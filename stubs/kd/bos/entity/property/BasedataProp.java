/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.property;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public String getBaseEntityId() { throw new UnsupportedOperationException("stand-in"); }
    public IDataEntityType getComplexType() { throw new UnsupportedOperationException("stand-in"); }
    public IDataEntityProperty getRefIdProp() { throw new UnsupportedOperationException("stand-in"); }
}
