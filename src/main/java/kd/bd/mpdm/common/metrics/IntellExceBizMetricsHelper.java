/*
 * Reports one business metric named "bd_mpdm_" plus a business number, which defaults to "bom",
 * with a fixed value of 1 and the caller's start date and labels. Any exception is logged, not
 * thrown.
 */
package kd.bd.mpdm.common.metrics;

import java.util.Date;
import java.util.Map;

import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class IntellExceBizMetricsHelper {

	/**
	 * The logger is obtained under IntellExceBizMetricsRecord's class, so its entries appear under
	 * that name.
	 */
	private static Log logger = LogFactory.getLog(IntellExceBizMetricsRecord.class);

	public static void bizMetrics(Date execstartdate, Map<String, String> labels) {
		bizMetrics(execstartdate, "bom", labels);
	}

	public static void bizMetrics(Date execstartdate, String biznumber, Map<String, String> labels) {
		try {
			// 调用打点接口
			BizMetricsServiceHelper.bizMetrics("bd_mpdm_" + biznumber, execstartdate, labels, 1D);
		} catch (Exception e) {
			logger.error("BizMetrics Error", e);
		}
	}
}
