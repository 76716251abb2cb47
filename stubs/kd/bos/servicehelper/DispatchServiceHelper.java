/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) { throw new UnsupportedOperationException("stand-in"); }
}
