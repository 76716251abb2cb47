/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.datamanager;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {
    public DataEntityCacheManager(IDataEntityType type) {}
    public void removeByDt() { throw new UnsupportedOperationException("stand-in"); }
}
