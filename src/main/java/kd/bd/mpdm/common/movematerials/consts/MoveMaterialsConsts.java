package kd.bd.mpdm.common.movematerials.consts;

/**
 * 描述：移料单常量<br>
 * 
 */
public class MoveMaterialsConsts {

	/** 移料单实体 */
	public static final String POM_MOVEMATERIALS = "pom_movematerials";

	/** 主键 */
	public static final String ID = "id";

	/** 移料单编号 */
	public static final String BILLNO = "billno";

	/** 组织 */
	public static final String ORG = "org";

	/** 生产开工部门 */
	public static final String PRODUCEDEPT = "producedept";

	/** 物料组织 */
	public static final String INVORG = "invorg";

	/** 调出仓库 */
	public static final String TRANSFERWAREHOUSE = "transferwarehouse";

	/** 调出库位 */
	public static final String TRANSFERLOCATION = "transferlocation";

	/** 移料单类型 */
	public static final String MOVEMATERIALSTYPE = "movematerialstype";

	/** 移料单类型-A-调出 */
	public static final String TRANSFEROUT = "A";

	/** 移料单类型-B-调入 */
	public static final String TRANSFERIN = "B";

	/** 调出类型 */
	public static final String TRANSFEROUTTYPE = "transferouttype";

	/** 调出类型-A-多余物料领用出库 */
	public static final String SURPLUSMATERIALOUT = "A";

	/** 调出类型-B-超领出库 */
	public static final String SUPERCOLLAROUT = "B";

	/** 调出类型-C-整套出库 */
	public static final String COMPLETESETOUT = "C";


	/** 调入类型 */
	public static final String TRANSFERINTYPE = "transferintype";

	/** 调入类型-A-短缺物料领用入库 */
	public static final String SHORTAGEMATERIALSIN = "A";

	/** 调入类型-B-未领用入库 */
	public static final String NOTCLAIMEDIN = "B";

	/** 调入类型-C-整套入库 */
	public static final String COMPLETESETIN = "C";

	/** 移料对 */
	public static final String MOVEMATERIALSPAIRS = "movematerialspairs";


	/** 生产域 */
	public static final String PRODUCTIONDOMAIN = "productiondomain";

	/** 是否已移料 */
	public static final String HASMOVEMATERIALS = "hasmovematerials";

	/** 处理中 */
	public static final String INDEAL = "indeal";

	/** 是否异常 */
	public static final String ISEXCEPTION = "isexception";

	/** 移料单明细 */
	public static final String MOVEENTRYENTITY = "moveentryentity";

	/** 移料单明细行序 */
	public static final String SEQ = "seq";

	/** 行类型：生产领料单、生产退料单 */
	public static final String LINETYPE = "linetype";

	/** 关联订单单号 */
	public static final String ORDERBILLNO = "orderbillno";

	/** 关联订单行号 */
	public static final String ORDERSEQ = "orderseq";

	/** 关联订单行id */
	public static final String ORDERENTRYID = "orderentryid";

	/** 开工部门物料组织 */
	public static final String MFTDEPTORGID = "mftdeptorgid";

	/** 产品 */
	public static final String PRODUCTID = "productid";

	/** 产品物料组织 */
	public static final String MATERIELINV = "materielinv";

	/** 产品基本单位 */
	public static final String PRODUCTBASEUNITID = "productbaseunitid";

	/** 产品基本数量 */
	public static final String PRODUCTBASEQTY = "productbaseqty";

	/** 用料清单 */
	public static final String BOMID = "bomid";

	/** 关联行单据号码 */
	public static final String STOCKBILLNO = "stockbillno";

	/** 关联行单据行号 */
	public static final String STOCKSEQ = "stockseq";

	/** 物料 */
	public static final String MATERIALID = "materialid";

	/** 单位 */
	public static final String MATERIALUNITID = "materialunitid";

	/** 计划数量 */
	public static final String STANDQTY = "standqty";

	/** 需求数量 */
	public static final String DEMANDQTY = "demandqty";

	/** 可移数量 */
	public static final String CANMOVEQTY = "canmoveqty";

	/** 移料数量 */
	public static final String MOVEQTY = "moveqty";

	/** 批号 */
	public static final String BATCHNO = "batchno";

	/** 批次 */
	public static final String LOT = "lot";

	/** 辅助属性 */
	public static final String AUXPROPERTY = "childauxpropertyid";

	/** 超发控制方式 */
	public static final String OVERISSUECONTRL = "overissuecontrl";
	/** 需求类型 */
	public static final String REQUIRETYPE = "requiretype";
	/** 配置号 */
	public static final String CONFIGUREDCODE = "entryconfiguredcode";

	/** 跟踪号 */
	public static final String TRACKNUMBER = "entrytracknumber";
	/** 项目 */
	public static final String BDPROJECT = "entrybdproject";
	/** 供应方式 */
	public static final String SUPPLYMODE = "supplymode";
	/** 供应单位 */
	public static final String SUPPLIERID = "supplierid";
	/** WBS */
	public static final String WBS = "entrywbs";

	/** 库存单据行id */
	public static final String STOCKENTRYID = "stockentryid";

	/** 领料明细行id */
	public static final String SRCSTOCKENTRYID = "srcstockentryid";

	/** 领料单id */
	public static final String STOCKID = "stockid";

	/** 产品主档ID */
	public static final String PRODUCTMASTERID = "productmasterid";

	/** 物料主档ID */
	public static final String MATERIALMASTERID = "materialmasterid";

	/** 关联生产订单编号 */
	public static final String PROORDERBILLNO = "proorderbillno";

	/** 关联生产订单行号 */
	public static final String PROORDERSEQ = "proorderseq";

	/** 关联生产订单ID */
	public static final String PROORDERID = "proorderid";

	/** 回写单据编号 */
	public static final String RETURNORDERBILLNO = "returnorderbillno";

	/** 回写单据行号 */
	public static final String RETURNORDERSEQ = "returnorderseq";

	/** 关联生产订单行id */
	public static final String PROORDERENTRYID = "proorderentryid";

	/** 回写单据ID */
	public static final String RETURNORDERID = "returnorderid";

	/** 回写单据行ID */
	public static final String RETURNORDERENTRYID = "returnorderentryid";

	/** 移料单释放逻辑字段-关联发料行ID */
	public static final String STOCKENTRY = "stockentry";

	/** 移料单释放逻辑字段-关联发料单ID */
	public static final String ESTOCKID = "estockid";

	/** 移料单释放逻辑字段-关联发料单编号 */
	public static final String ESTOCKBILLNO = "estockbillno";

	/** 移料单执行逻辑字段-删除移料数量为0 */
	public static final String DELETEMOVEQTYISZERO = "deletemoveqtyiszero";

	/** 移料单执行逻辑字段-删除无匹配关系 */
	public static final String DELETENOMATCHREL = "deletenomatchrel";

	/** 上游溯源 */
	public static final String TRACEUP = "traceup";

	/** 制造生产订单 */
	public static final String IM_MDC_MFTPROORDER = "im_mdc_mftproorder";

	/** 制造生产退料单 */
	public static final String IM_MDC_MFTRETURNORDER = "im_mdc_mftreturnorder";

	/** 移料 */
	public static final String MOVEMATERIALS = "movematerials";

	/** 单据状态-暂存 */
	public static final String BILLSTATUS_ZC = "A";
	/** 单据状态-提交 */
	public static final String BILLSTATUS_TJ = "B";
	/** 单据状态-审核 */
	public static final String BILLSTATUS_SH = "C";

}
