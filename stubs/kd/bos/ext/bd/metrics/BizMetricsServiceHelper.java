/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.ext.bd.metrics;

import java.util.Date;
import java.util.Map;

import kd.bos.standin.Metrics;

public class BizMetricsServiceHelper {
    /** Recorded; the host reads kd.bos.standin.Metrics.calls(). */
    public static void bizMetrics(String name, Date time, Map<String, String> labels, double value) {
        Metrics.record(name, time, labels, value);
    }
}
