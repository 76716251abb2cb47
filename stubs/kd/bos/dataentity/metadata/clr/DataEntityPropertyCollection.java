/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.metadata.clr;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) { throw new UnsupportedOperationException("stand-in"); }
    public boolean containsKey(String name) { throw new UnsupportedOperationException("stand-in"); }
}
