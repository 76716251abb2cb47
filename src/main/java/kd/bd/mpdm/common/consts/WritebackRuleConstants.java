package kd.bd.mpdm.common.consts;

/**
 * 回写规则的常量
 */
public class WritebackRuleConstants {

	/**
	 * 回写规则表单ID
	 */
	public static final String FORM_ID = "mpdm_writebackrule";

	/**
	 * 源单据字段
	 */
	public static final String SRC_BILL = "srcbill";

	/**
	 * 目标单据字段
	 */
	public static final String DEST_BILL = "destbill";

	/**
	 * 操作事件
	 */
	public static final String OPERATION_EVENT = "opevent";

	/**
	 * 应用模块
	 */
	public static final String APP_MODULE = "mpdm_appmodule";

	/**
	 * 备注
	 */
	public static final String REMARK = "remark";


	/******************************分录字段常量*******************************/
	/**
	 * 字段匹配分录
	 */
	public static final String ENTRY_MATCH = "matchentry";

	/**
	 * 源单据字段标识
	 */
	public static final String MATCH_SRC_FIELD = "srcfield";

	/**
	 * 源单据字段名称
	 */
	public static final String MATCH_SRC_FIELD_NAME = "srcfldname";

	/**
	 * 目标单据字段
	 */
	public static final String MATCH_DEST_FIELD = "destfield";

	/**
	 * 目标单据字段名称
	 */
	public static final String MATCH_DEST_FIELD_NAME = "destfldnm";

	/**
	 * 显示字段设置分录
	 */
	public static final String ENTRY_FIELD_MAP = "mappingentry";

	/**
	 * 目标字段标识
	 */
	public static final String DEST_FIELD_FLAG = "destflag";

	/**
	 * 目标字段名称
	 */
	public static final String DEST_FIELD_NAME = "destname";

	/**
	 * 转换类型
	 */
	public static final String CONVERT_TYPE = "cvttype";

	/**
	 * 源字段标识
	 */
	public static final String SOURCE_FIELD_FLAG = "srcflag";

	/**
	 * 源字段名称
	 */
	public static final String SOURCE_FIELD_NAME = "srcname";

	/**
	 * 公式文本_显示
	 */
	public static final String CALCULATE_TEXT = "calculatetext";

	/**
	 * 公式文本_组织，包含ID
	 */
	public static final String FORMULA_EXPAND = "calculateexc";

	/**
	 * 公式文本_xml
	 */
	public static final String FORMULA_TAG = "calculateexc_tag";

    /**
     * 是否匹配字段
     */
    public static final String IS_MATCH_KEY = "ismatchkey";

    /**
     * 是否累加
     */
    public static final String CARRY_ON_ADD = "carryonadd";

	/**
	 * 是否参与回写
	 */
	public static final String PARTICIPATE_REWRITE = "isrewrite";

	/**
	 * 转换类型：源单据字段
	 */
	public static final String BY_SOURCE_FIELD = "source_field";

	/**
	 * 转换类型：公式
	 */
	public static final String BY_FORMULA = "formula";

	/**
	 * 转换类型：其他
	 */
	public static final String BY_OTHER = "other";

	/**
	 * 单据字段选择表单ID
	 */
	public static final String FORMID_SELECT_FIELD = "mpdm_billfieldselect";

	/**
	 * 源单据匹配字段字段选择回调标识
	 */
	public static final String CALLBACK_MATCH_SRC = "matchsrccallback";

	/**
	 * 目标单据匹配字段选择回调标识
	 */
	public static final String CALLBACK_MATCH_DEST = "matchdestcallback";

	/**
	 * 源单据回写字段设置回调标识
	 */
	public static final String CALLBACK_MAP_SOURCE = "mapsourcecallback";
	/**
	 * 目标单据回写字段设置回调标识
	 */
	public static final String CALLBACK_MAP_DEST = "mapdestcallback";

	/**
	 * 公式定义界面表单ID
	 */
	public static final String FORMID_FORMULA = "botp_formula";

	/**
	 * 公式定义回调标识
	 */
	public static final String CALLBACK_FORMULA = "formulacallback";

	/******************************规则显示字段常量*******************************/
	/**
	 * 回写方式
	 */
	public static final String WRITEBACK_TYPE = "writebacktype";

	/**
	 * 单据头-单据头
	 */
	public static final String WB_HEAD_HEAD = "head_wb_head";
	/**
	 * 单据头-单据体
	 */
	public static final String WB_HEAD_ENTRY= "head_wb_entry";
	/**
	 * 单据体-单据体
	 */
	public static final String WB_ENTRY_ENTRY= "entry_wb_entry";
	/**
	 * 单据体-单据头
	 */
	public static final String WB_ENTRY_HEAD= "entry_wb_head";

	/**
	 * 源单分录
	 */
	public static final String SRC_ENTRY= "srcentry";

	/**
	 * 目标分录
	 */
	public static final String DEST_ENTRY = "destentry";

	/**
	 * 全量同步
	 */
	public static final String FULL_SYNC = "fullsync";

	/**
	 * 同步范围描述
	 */
	public static final String FULL_SYNC_RANGE_DESC = "fullsyncrangedesc";

	/**
	 * 同步范围公式
	 */
	public static final String FULL_SYNC_RANGE_FORMUL = "fullsyncrangeformul";

	/**
	 * 同步范围公式tag
	 */
	public static final String FULL_SYNC_RANGE_TAG = "fullsyncrangeformul_tag";

	/**
	 * 源单据分录选择回调标识
	 */
	public static final String CALLBACK_SRC_ENTRY = "srcentrycallback";

	/**
	 * 目标单据分录选择回调标识
	 */
	public static final String CALLBACK_DEST_ENTRY = "destenrycallback";

	/**
	 * 目标单据同步范围公式定义回调标识
	 */
	public static final String CALLBACK_FULL_SYNC_RANGE = "fullsyncrangecallback";

	/**
	 * 字段映射
	 */
	public static final String SYNC_FIELD_MAP = "syncfieldmap";

	/******************************通用字段常量*******************************/

	/**
	 * 单据编号
	 */
	public static final String BILL_NUMBER = "number";

	/**
	 * 通用的主键标识
	 */
	public static final String PK_FIELD = "id";

	/**
	 * 分隔符
	 */
	public static final String COMBO_KEY_SEPARATOR = "||";


	/******************************其他常量*******************************/

	/**
	 * 错误模块声明
	 */
	public static final String ERROR_MODULE = "writeback_match_key_repeat";

	/**
	 * 回写规则未查到的错误码
	 */
	public static final String ERROR_CODE_RULE_NOT_FOUND = "001";

	/**
	 * 回写规则出现重复值时的错误码
	 */
	public static final String ERROR_CODE_DUPLICATE_ENTRY = "match_key_repeat";
}
