/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    public String getName() { throw new UnsupportedOperationException("stand-in"); }
    public DataEntityPropertyCollection getProperties() { throw new UnsupportedOperationException("stand-in"); }
    public IDataEntityProperty getProperty(String name) { throw new UnsupportedOperationException("stand-in"); }
}
