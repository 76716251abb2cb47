/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.parameter;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) { throw new UnsupportedOperationException("stand-in"); }
    public static Object getBillParameter(String entityName, String key) { throw new UnsupportedOperationException("stand-in"); }
}
