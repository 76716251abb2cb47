/*
 * Accumulates elapsed milliseconds over one or more timed spans and packages them with the number,
 * entity and id count as a label map. recordStartTime must open each span. getLabels closes the
 * current span through calQueryTime, so calling it again without a new start adds the time since
 * the old start once more.
 */
package kd.bd.mpdm.common.metrics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IntellExceBizMetricsRecord {

	private long queryTime = 0;
	private long startTimeLong = 0;
	private Date startTime = new Date();
	private String number = "";
	/**
	 * dataCount is reported as "-1" until setIdcount supplies a value.
	 */
	private String idcount = "-1";

	private String entity;

	public void recordStartTime() {
		this.startTime = new Date();
		this.startTimeLong = System.currentTimeMillis();
	}

	public Date getStartTime() {
		return startTime;
	}

	// 计算
	public void calQueryTime() {
		// For example, a start at 1000 and a call at 1300 add 300 to the total; if recordStartTime
		// was never called, startTimeLong is 0 and the whole current epoch time is added.
		this.queryTime += System.currentTimeMillis() - this.startTimeLong;
	}

	public Map<String, String> getLabels() {
		Map<String, String> labels = new HashMap<String, String>();
		calQueryTime();
		labels.put("cost", String.valueOf(this.getQueryTime()));
		labels.put("dataCount", this.idcount);
		labels.put("number", this.number);
		labels.put("entity", this.entity);
		return labels;
	}

	public long getQueryTime() {
		return queryTime;
	}

	public void setIdcount(String idcount) {
		this.idcount = idcount;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

}
