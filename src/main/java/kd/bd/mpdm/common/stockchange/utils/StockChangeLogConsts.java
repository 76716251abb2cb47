/*
 * Field keys, status codes and entity names shared by the stock change import and change-log code,
 * so log fields and change entry fields are addressed with the same strings.
 */
package kd.bd.mpdm.common.stockchange.utils;

/**
 * 凭证日志常量
 * 
 *
 */
public class StockChangeLogConsts {
	public static final String KEY_ENTRY_STOCKNO = "stockno";// 源头订单-物流凭证标识
	public static final String KEY_ENTRY_STOCKENTRYID = "stockentryid"; // 源头订单-物流凭证分录标识
	public static final String KEY_ENTRY_STOCKID = "stockid"; // 物流凭证id
	public static final String KEY_ENTRY_STOCKCHANGEENTRYSEQ = "stockchangeentryseq"; // 物流变更分录序号
	public static final String KEY_ENTRY_SEQ = "seq";// 作为序号赋值
	public static final String KEY_ENTRY_STOCKENTRYSEQ = "stockentryseq";// 物料凭证分录序号
	public static final String KEY_ENTRY_ENTRYCHANGETYPE = "entrychangetype"; // 分录变更类型
	/**
	 * Entry change type A marks an added line; the import code compares against this constant to
	 * pick the added-line path.
	 */
	public static final String KEY_ENTRY_ENTRYCHANGETYPE_A = "A";// 新增标识
	public static final String KEY_ENTRY_ENTRYENTITY = "entryentity"; // 单据分录标识

	public static final String KEY_ENTRY_QTYTYPE = "qtytype"; // 物料消耗类型
	public static final String KEY_ENTRY_MATERIALID = "materialid"; // 物料
	public static final String KEY_ENTRY_MATERIALUNITID = "materialunitid"; // 物料单位
	public static final String KEY_ENTRY_PRECISION = "precision"; // 物料单位精度
	/**
	 * A date and time pattern with precision down to minutes.
	 */
	public static final String KEY_ENTRY_DATEFORMAT = "yyyy/MM/dd HH:mm"; // 日期格式

	public static final String KEY_ENTRY_USERATIO = "useratio"; // 用量比例

	public static final String KEY_ENTRY_STOCKCHANGEID = "stockchangeid";// 物流凭证变更id
	public static final String KEY_ENTRY_STOCKCHANGEENTRYID = "stockchangeentryid";// 物流凭证变更单据分录id

	// 单据级字段
	public static final String KEY_CHANGENO = "changeno";
	/**
	 * Header-level keys of the stock change bill and its log; billstatus A is the status given to
	 * each new log.
	 */
	public static final String KEY_BILLNO = "billno";
	public static final String KEY_ORG = "org";
	public static final String KEY_CREATOR = "creator";
	public static final String KEY_CREATETIME = "createtime";
	public static final String KEY_REASON = "reason";
	public static final String KEY_BILLSTATUS = "billstatus";
	public static final String KEY_BILLSTATUS_C = "C";
	public static final String KEY_BILLSTATUS_A = "A";
	public static final String KEY_STOCKENTITYID = "pom_xmftstock";

	public static final String KEY_USEORGIDFILTER = "useorgIdFilter";
	public static final String KEY_BOS_LIST = "bos_list";
	public static final String KEY_CHANGELOG = "changelog";
	public static final String KEY_TBMAIN = "tbmain";
	/**
	 * Dotted path to the organization's primary key.
	 */
	public static final String KEY_ORGID = "org.id";
	public static final String KEY_STOCKENTRY = "stockentry";

}
