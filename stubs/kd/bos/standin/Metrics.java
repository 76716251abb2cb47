/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * The business metrics sent through BizMetricsServiceHelper.bizMetrics, in order. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Metrics {

    public static final class Call {
        public final String name;
        public final Date time;
        public final Map<String, String> labels;
        public final double value;

        Call(String name, Date time, Map<String, String> labels, double value) {
            this.name = name;
            this.time = time;
            this.labels = labels;
            this.value = value;
        }
    }

    private static final List<Call> CALLS = new ArrayList<>();

    static {
        StandIn.onReset(Metrics::clear);
    }

    private Metrics() {
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }

    public static synchronized void record(String name, Date time, Map<String, String> labels, double value) {
        CALLS.add(new Call(name, time, labels == null ? null : new HashMap<>(labels), value));
    }
}
