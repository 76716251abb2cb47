/*
 * Field keys of the move-material log entity, plus the codes A, B and C kept in its optype field;
 * LogUtil fills each log row with these keys.
 */
package kd.bd.mpdm.common.movematerials.consts;

/**
 * 描述：移料明细日志实体字段常量<br>
 * 
 */
public class MoveMaterialLogConsts {

	/**
	 * Entity key passed to newDynamicObject when a new log row is created.
	 */
	public static final String ENTITY = "pom_movematerials_log";

	/** 主键 */
	public static final String ID = "id";

	/** 操作账号 */
	public static final String USERNAME = "username";

	/** 操作名称 */
	public static final String OPNAME = "opname";

	/** 操作描述 */
	public static final String OPDESC = "opdesc";

	/** 操作时间 */
	public static final String OPDATE = "opdate";

	/** 移料单主ID */
	public static final String MOVEMATERIALSID = "movematerialsid";

	/** 移料单编号 */
	public static final String MOVEMATERIALSBILLNO = "movematerialsbillno";

	/** 移料单明细ID */
	public static final String MOVEMATERIALSENTRYID = "movematerialsentryid";

	/** 移料单行序 */
	public static final String ENTRYSEQ = "entryseq";

	/** 目标单据实体名称 */
	public static final String TARGETENTITYNAME = "targetentityname";

	/** 操作类型 */
	public static final String OPTYPE = "optype";

	/** 操作类型-A-移料 */
	public static final String MOVE = "A";

	/** 操作类型-B-取消移料 */
	public static final String UNMOVE = "B";

	/** 操作类型-C-回滚成功 */
	public static final String COMPLETE = "C";

}
