/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.bd.metrics;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class BizMetricsServiceHelper {
    public static void bizMetrics(String name, Date time, Map<String, String> labels, double value) { throw new UnsupportedOperationException("stand-in"); }
}
