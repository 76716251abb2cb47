/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.data;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BusinessDataReader {
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) { throw new UnsupportedOperationException("stand-in"); }
}
