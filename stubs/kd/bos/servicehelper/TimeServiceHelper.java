/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class TimeServiceHelper {
    public static Date now() { throw new UnsupportedOperationException("stand-in"); }
    public static String formatUserNow() { throw new UnsupportedOperationException("stand-in"); }
    public static long getTimeStamp() { throw new UnsupportedOperationException("stand-in"); }
}
