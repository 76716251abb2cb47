/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.utils;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
    public static Object clone(IDataEntityBase source, boolean b1, boolean b2) { throw new UnsupportedOperationException("stand-in"); }
    public static IDataEntityType getDataEntityType(Class<?> type) { throw new UnsupportedOperationException("stand-in"); }
}
