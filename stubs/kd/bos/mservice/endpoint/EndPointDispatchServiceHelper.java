/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mservice.endpoint;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class EndPointDispatchServiceHelper {
    public static Object invokeWithIpPort(String ip, int port, String className, String methodName, Object[] args) { throw new UnsupportedOperationException("stand-in"); }
}
