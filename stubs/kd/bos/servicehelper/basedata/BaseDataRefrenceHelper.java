/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.basedata;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.basedataref.BaseDataRefenceKey;

public class BaseDataRefrenceHelper {
    public static Map<Object, List<BaseDataRefenceKey>> getAllRefs(String entityName, Object[] pks) { throw new UnsupportedOperationException("stand-in"); }
}
