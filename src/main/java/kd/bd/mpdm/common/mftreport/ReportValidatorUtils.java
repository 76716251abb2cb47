/*
 * Maps a report or process-report entity key to the order entity key it reports against; an
 * unknown key yields an empty string.
 */
package kd.bd.mpdm.common.mftreport;

/*
 * 单据验证辅助工具
 * 
 */
public class ReportValidatorUtils {

	public static String getOrderKeyByReportKey(String entityKey) {
		// A null key throws NullPointerException here.
		switch (entityKey) {
		case "pom_mftorderreport":
		case "sfc_processreportbill":
		case "sfc_reportresource_adjust":
			return "pom_mftorder";
		case "prop_mftorderreport":
		case "prop_processreportbill":
			return "prop_mftorder";
		case "om_processreport":
			return "om_mftorder";
		case "pom_mroorderreport":
		case "sfc_mroprocessreport":
			return "pom_mroorder";
		default:
			return "";
		}
	}
}
