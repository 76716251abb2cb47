/*
 * Checks two metric helpers. The first times a bill operation from begin to end on a stack of open
 * contexts and reports its cost with form, operation, count, result, user and org labels. The
 * second reports intelligent-execution runs from a record's start time and labels. setUp clears
 * both the recorded calls and the helper's context stack, which would otherwise carry over between
 * tests.
 */
package kd.bd.mpdm.common.metrics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Metrics;
import kd.bos.standin.Session;
import kd.bos.standin.StandIn;

class MetricsHelpersTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        BillOperPerfMetricsHelper.clear();
    }

    @Test
    void d17BillOperationMetrics() {
        Session.user(7L);
        Session.org(100L);
        // begin opens a context holding metric, form and operation type. end closes it with the
        // data count and success flag and sends a metric named mmc_ plus the metric name.
        BillOperPerfMetricsHelper.begin("approve", "pom_mftorder", "audit");
        BillOperPerfMetricsHelper.end("approve", 3, true);
        List<Metrics.Call> calls = Metrics.calls();
        assertEquals(1, calls.size());
        Metrics.Call c = calls.get(0);
        assertEquals("mmc_approve", c.name);
        Map<String, String> labels = c.labels;
        assertEquals("pom_mftorder", labels.get("form"));
        assertEquals("audit", labels.get("operateType"));
        assertEquals("3", labels.get("dataCount"));
        assertEquals("true", labels.get("success"));
        assertEquals("7", labels.get("userId"));
        assertEquals("100", labels.get("orgId"));
        // The cost label and the sent value are the same elapsed time.
        assertEquals(c.value, Double.parseDouble(labels.get("cost")));

        // record sends at once without any begin, measuring cost from the given start. A start 50
        // earlier makes the value at least 50.
        BillOperPerfMetricsHelper.record("save", "pom_mftstock", "save", BillOperPerfMetricsHelper.start() - 50, 2, false);
        Metrics.Call r = Metrics.calls().get(1);
        assertEquals("mmc_save", r.name);
        assertEquals("false", r.labels.get("success"));
        assertTrue(r.value >= 50);
    }

    @Test
    void metricContextStack() {
        // end pops down to its own metric: the inner context is dropped and never reported
        BillOperPerfMetricsHelper.begin("A", "e1", "op1");
        BillOperPerfMetricsHelper.begin("B", "e2", "op2");
        BillOperPerfMetricsHelper.end("A", 1, true);
        BillOperPerfMetricsHelper.end("B", 1, true);
        assertEquals(1, Metrics.calls().size());
        assertEquals("mmc_A", Metrics.calls().get(0).name);
        // nested in the right order: inner first, outer second
        BillOperPerfMetricsHelper.begin("A", "e1", "op1");
        BillOperPerfMetricsHelper.begin("B", "e2", "op2");
        BillOperPerfMetricsHelper.end("B", 1, true);
        BillOperPerfMetricsHelper.end("A", 2, true);
        assertEquals("mmc_B", Metrics.calls().get(1).name);
        // The outer metric A still carries its own form e1 after B is popped.
        assertEquals("e1", Metrics.calls().get(2).labels.get("form"));
        // an end without a begin, or with an unknown metric, sends nothing
        BillOperPerfMetricsHelper.end("A", 1, true);
        BillOperPerfMetricsHelper.begin("C", "e3", "op3");
        BillOperPerfMetricsHelper.end("X", 1, true);
        // end X also discards C, so the following end C finds nothing and the total stays 3.
        BillOperPerfMetricsHelper.end("C", 1, true);
        assertEquals(3, Metrics.calls().size());
    }

    @Test
    void d18IntelligentExecutionMetrics() {
        IntellExceBizMetricsRecord r = new IntellExceBizMetricsRecord();
        r.setEntity("bd_bom");
        r.setNumber("BOM-1");
        r.setIdcount("5");
        r.recordStartTime();
        // The record's labels carry entity, number and id count. For bd_bom the name becomes
        // bd_mpdm_bom, and the route call becomes bd_mpdm_route.
        IntellExceBizMetricsHelper.bizMetrics(r.getStartTime(), r.getLabels());
        IntellExceBizMetricsHelper.bizMetrics(r.getStartTime(), "route", new IntellExceBizMetricsRecord().getLabels());
        List<Metrics.Call> calls = Metrics.calls();
        assertEquals(2, calls.size());
        Metrics.Call c = calls.get(0);
        assertEquals("bd_mpdm_bom", c.name);
        // Each call counts one run, stamped with the record's start time object, with the cost
        // computed from that start.
        assertEquals(1.0, c.value);
        assertSame(r.getStartTime(), c.time);
        assertEquals("5", c.labels.get("dataCount"));
        assertEquals("BOM-1", c.labels.get("number"));
        assertEquals("bd_bom", c.labels.get("entity"));
        assertTrue(Long.parseLong(c.labels.get("cost")) >= 0);
        assertEquals("bd_mpdm_route", calls.get(1).name);
        // An empty record falls back to -1 for the count and to an empty number.
        assertEquals("-1", calls.get(1).labels.get("dataCount"));
        assertEquals("", calls.get(1).labels.get("number"));
    }
}
