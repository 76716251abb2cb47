/*
 * Times bill operations and reports each one as a business metric carrying the elapsed
 * milliseconds, data count, success flag and the current request's user and org ids. There are two
 * ways to time an operation. start and record let the caller hold the start time. begin and end
 * keep a per-thread stack of contexts: end pops entries until it finds the matching metric number,
 * warns about any entries it discards, and reports the match. Both ways reach doReport, which
 * catches and logs any exception from reporting instead of throwing it.
 */
package kd.bd.mpdm.common.metrics;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ThreadLocals;

/**
 * 单据操作性能打点工具类。采集单据操作的耗时和数据量并上报业务指标。
 * <p>
 * 使用方式一：操作开始时调用 start() 获取起始时间，操作结束时调用 record() 上报。
 * <br>
 * 使用方式二（适用于嵌套调用的操作）：
 * <pre>
 *   try {
 *       begin(METRIC_NUMBER_APPROVE, entityName, operationKey);
 *       approve(billIds);
 *   } finally {
 *       end(METRIC_NUMBER_APPROVE, billIds.size(), true);
 *   }
 * </pre>
 * 每次 end 匹配到对应 metricNumber 的 context 都会上报一次；位于其上方未闭合的 context 会被丢弃。
 * <br>
 * 注：cost 为自调用起点的墙钟耗时（ms），包含嵌套子耗时；子耗时拆分可用独立 metricNumber 单独打点。
 * <br>
 * 指标名称："mmc_" + metricNumber；标签：form, operateType, orgId, userId, dataCount, success, cost。
 */
public class BillOperPerfMetricsHelper {

    private static final Log logger = LogFactory.getLog(BillOperPerfMetricsHelper.class);
    // 每线程的 context 栈。每个 begin 必须在同一线程、且在异步切换前与之匹配 end
    private static final ThreadLocal<Deque<PerfContext>> PERF_CONTEXT = ThreadLocals.create();

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private BillOperPerfMetricsHelper() {
    }

    /**
     * 返回当前时间（ms），作为操作起始时间
     */
    public static long start() {
        return System.currentTimeMillis();
    }

    /**
     * 一次性记录从 startTime 到当前时刻的耗时，适用于已有独立耗时计量的场景。
     */
    public static void record(String metricNumber, String entityName, String operationKey, long startTime,
        int dataCount, boolean success) {
        // Cost is measured when the report is made, so it covers the time from the caller's
        // startTime up to this call.
        doReport(metricNumber, entityName, operationKey, startTime, dataCount, success);
    }

    /**
     * 显式开启一段操作的耗时计量，将 context 压栈，需与 {@link #end} 配对使用，可嵌套。
     */
    public static void begin(String metricNumber, String entityName, String operationKey) {
        Deque<PerfContext> stack = PERF_CONTEXT.get();
        // The first begin on a thread, or the first after the stack was removed, creates a fresh
        // stack.
        if (stack == null) {
            stack = new ArrayDeque<PerfContext>();
            PERF_CONTEXT.set(stack);
        }
        // The start time is fixed at push time, so an outer context's cost includes all of its
        // nested begin/end pairs.
        stack.push(new PerfContext(metricNumber, entityName, operationKey, System.currentTimeMillis()));
    }

    /**
     * 结束一段操作的耗时计量并上报。从栈顶依次弹出 context，直到找到相同 metricNumber 的 context，
     * 弹出过程中不匹配的 context 会被丢弃并记录告警；未找到匹配时不上报。
     */
    public static void end(String metricNumber, int dataCount, boolean success) {
        Deque<PerfContext> stack = PERF_CONTEXT.get();
        // An end with no earlier begin on this thread, or one that comes after clear, reports
        // nothing.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        PerfContext matched = null;
        while (!stack.isEmpty()) {
            PerfContext ctx = stack.pop();
            // With the stack holding [B, A] from top to bottom, end("A") pops B, warns about it,
            // then pops and reports A; the stack is then empty, so the thread-local is removed.
            if (ctx.metricNumber.equals(metricNumber)) {
                matched = ctx;
                break;
            }
            logger.warn("BillOperPerfMetricsHelper: discard orphan context [" + ctx.metricNumber + "] while ending ["
                + metricNumber + "]");
        }
        // With no match, every context has been popped and discarded, and the empty stack stays
        // attached to the thread.
        if (matched == null) {
            return;
        }
        try {
            doReport(matched.metricNumber, matched.entityName, matched.operationKey, matched.startTime, dataCount,
                success);
        } finally {
            // Removal happens only when the stack is empty so that outer open contexts survive;
            // placing it in finally keeps it from being skipped if reporting throws.
            if (stack.isEmpty()) {
                PERF_CONTEXT.remove();
            }
        }
    }

    /**
     * 清理所有未闭合的 context，推荐在请求生命周期结束时调用兜底。
     */
    public static void clear() {
        PERF_CONTEXT.remove();
    }

    private static void doReport(String metricNumber, String entityName, String operationKey, long startTime,
        int dataCount, boolean success) {
        try {
            // For example, a startTime of 1000 and a current time of 1250 give a cost of 250,
            // which is used both as the label and as the metric value.
            long cost = System.currentTimeMillis() - startTime;
            RequestContext ctx = RequestContext.get();
            // Outside a request context, both ids become empty strings rather than failing.
            String userId = ctx != null ? String.valueOf(ctx.getCurrUserId()) : "";
            String orgId = ctx != null ? String.valueOf(ctx.getOrgId()) : "";
            Map<String, String> labels = new HashMap<String, String>(16);
            labels.put("form", entityName);
            labels.put("operateType", operationKey);
            labels.put("orgId", orgId);
            labels.put("userId", userId);
            labels.put("dataCount", String.valueOf(dataCount));
            labels.put("success", String.valueOf(success));
            labels.put("cost", String.valueOf(cost));
            BizMetricsServiceHelper.bizMetrics("mmc_" + metricNumber, new Date(), labels, cost);
        } catch (Exception e) {
            logger.warn("bizMetrics perf record error", e);
        }
    }

    /** begin/end 之间暂存的上下文 */
    private static final class PerfContext {
        final String metricNumber;
        final String entityName;
        final String operationKey;
        final long startTime;

        PerfContext(String metricNumber, String entityName, String operationKey, long startTime) {
            this.metricNumber = metricNumber;
            this.entityName = entityName;
            this.operationKey = operationKey;
            this.startTime = startTime;
        }
    }

}
