/*
 * Names the pom_directsend_log entity and its field keys, plus the codes A, B and C that mark the
 * start, the end and the full completion of a direct-send conversion.
 */
package kd.bd.mpdm.common.consts;

public class DirectDelLogConsts {

	public static final String ENTITY = "pom_directsend_log";
	public static final String DIRECT = "A"; // 开始转直送，提交前日志
	public static final String UNDIRECT = "B"; // 结束转直送，获取日志
	public static final String COMPLETE = "C"; // 全部完成日志
	
	public static final String ID = "id"; // 主键
	public static final String USERNAME = "username"; // 当前用户
	public static final String OPNAME = "opname"; //操作
	public static final String OPDESC = "opdesc"; // 内容描述
	public static final String OPDATE = "opdate"; // 操作时间
	/**
	 * The conversion bill is recorded both by id and by number, and one row of it by alloentryid
	 * together with entryseq.
	 */
	public static final String DIRECTDELBILLID = "directdelbillid"; // 直送转换单ID
	public static final String DIRECTDELBILLNO = "directdelbillno"; // 直送转换单编号
	public static final String ALLOENTRYID = "alloentryid"; // 直送转换单分录ID
	public static final String ENTRYSEQ = "entryseq"; // 分录行号
	public static final String OPTYPE = "optype"; // 操作类型
}
