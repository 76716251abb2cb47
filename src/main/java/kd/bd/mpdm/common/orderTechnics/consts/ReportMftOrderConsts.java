/*
 * Holds the string keys for the report form identified by pom_mftorderreport and its source bill
 * pom_mftorder, so other code can address the form's fields and operations without literal
 * strings. The keys fall into groups: form-level fields such as bill number, report date and
 * quantities; bill status values A, B and C; fields of the tree and child report entries, where
 * many quantities repeat with an entry prefix; base-unit quantity fields at both levels; the
 * independent changeover sub-entry; and operation keys for the activity entries.
 * KEY_SUBENTRYENTITY and KEY_ENTITY_SUBENTRY hold the same value, subentryentity, so either one
 * matches the same entry. Several values are shortened forms of their constant names, for example
 * KEY_ENTRY_COMPLETBSQTY holds entrycplbsqty and KEY_ENTRY_SCRAPPEDBSQTY holds entrysrpbsqty, so
 * search usages by value as well as by name.
 */
package kd.bd.mpdm.common.orderTechnics.consts;

/**
 * @className: ReportMftOrderConsts
 * @description: 生产订单汇报常量类
 */
public class ReportMftOrderConsts {

    /**
     * 源单标识-生产订单
     */
    public static final String KEY_POM_MFTORDER = "pom_mftorder";

    /**
     * 表单标识-生产订单汇报
     */
    public static final String KEY_ENTITYID = "pom_mftorderreport";

    //region 表单主页面Key

    //单据编号
    public static final String KEY_BILLNO = "billno";

    //汇报日期
    public static final String KEY_REPORTDATE = "reportdate";

    //treeentryentity
    public static final String KEY_TREEENTRYENTITY = "treeentryentity";

    //汇报人
    public static final String KEY_SUMENTRY = "sumentry";

    //汇报人（可工作中心）
    public static final String KEY_SUMSUBENTRY = "sumsubentry";

    //生产用户id
    public static final String KEY_USERENTRY = "userentry";

    //序号
    public static final String KEY_MANUFACTURENUN = "manufacturenun";

    //父级生产汇报序号
    public static final String KEY_MANUFACTUREROW = "manufacturerow";

    //生产汇报分录号
    public static final String KEY_MANUFACTUREENTRYID = "manufactureentryid";

    //汇报明细
    public static final String KEY_CHILDREPORTENTITY = "childreportentity";

    //单据状态
    public static final String KEY_BILLSTATUS = "billstatus";

    //单据状态-保存
    public static final String KEY_BILLSTATUS_SAVE = "A";
    //单据状态-提交
    public static final String KEY_BILLSTATUS_SUBMIT = "B";
    //单据状态-审核
    public static final String KEY_BILLSTATUS_AUTID = "C";

    //mftentryid 生产工序Id
    public static final String KEY_MFTENTRYID = "mftentryid";

    //staffreport 报工工人字段
    public static final String KEY_STAFFREPORT = "staffreport";

    //组织字段
    public static final String KEY_ORG = "org";

    //领退料标识
    public static final String KEY_BACKFLUSHFLAG = "backflushflag";

    //已报废数量
    public static final String KEY_SCRAPPEDQTY = "scrappedqty";

    //报验数量
    public static final String KEY_CHECKQTY = "checkqty";

    //已合格待入库数量
    public static final String KEY_QUALIFYWAREQTY = "qualifywareqty";

    //已不合格待入库数量
    public static final String KEY_UNQUALIFYWAREQTY = "unqualifywareqty";

    //已报废待入库数量
    public static final String KEY_SCRAPPEDWAREQTY = "scrappedwareqty";

    //开始时间
    public static final String KEY_BEGINTIME = "begintime";

    //结束时间
    public static final String KEY_ENDTIME = "endtime";

    //独立换型分录
    public static final String KEY_SUBENTRYENTITY = "subentryentity";

    //质量状态
    public static final String KEY_QUALITYSTATUS = "qualitystatus";

    //数量
    public static final String KEY_QTY = "qty";

    //生产用户字段 userno
    public static final String KEY_USERNO = "userno";

    //实际产出数量  引用汇报单的数量*工序委外标记
    public static final String KEY_QTYFIELD = "qtyfield";

    //实际产出数量  引用汇报单的比例*工序委外标记
    public static final String KEY_PROPORTION = "proportion";

    //实际产出数量   工序委外标记
    public static final String KEY_QTYFIELD1 = "qtyfield1";

    //实际产出数量   工序委外标记 可用比例
    public static final String KEY_PROPORTION1 = "proportion1";

    //报工材料
    public static final String KEY_MATERIAL = "material";

    //物料辅助属性
    public static final String KEY_AUXPROPERTY = "auxproperty";

    //批号
    public static final String KEY_BATCHNO = "batchno";

    //作业单位
    public static final String KEY_OPRUNIT = "oprunit";

    //物料类型
    public static final String KEY_MATERTYPE = "matertype";

    //生产工序字段
    public static final String KEY_MATERNAME = "matername";

    //工序编号
    public static final String KEY_MATERMODEL = "matermodel";

    //合格数量
    public static final String KEY_QUALIFYQTY = "qualifyqty";

    //待处理数量
    public static final String KEY_CONCESIONQTY = "concesionqty";

    //报废数量
    public static final String KEY_SCRAPQTY = "scrapqty";

    //损耗数量
    public static final String KEY_WORKWASTEQTY = "workwasteqty";

    //返修数量
    public static final String KEY_REWORKQTY = "reworkqty";

    //返工数量
    public static final String KEY_REPAIRQTY = "repairqty";

    //完成数量
    public static final String KEY_COMPLETQTY = "completqty";

    //汇报方式
    public static final String KEY_REPORTTYPE = "reporttype";

    //备注
    public static final String KEY_REMARKS = "remarks";

    //资源
    public static final String KEY_RESOURCE = "resource";

    //上工序
    public static final String KEY_PREVIOUS_ENTRY = "previousentry";

    //当前工序
    public static final String KEY_NEXT_ENTRY = "nextentry";

    // 当前分录序号
    public static final String KEY_ENTRY_MANUFACTURENUN_A = "entrymanufacturenun1";

    // 父级序号
    public static final String KEY_ENTRY_MANUFACTUREROW_A = "entrymanufacturerow1";

    //  批号
    public static final String KEY_ENTRY_BATCHNO = "entrybatchno";

    //辅助属性
    public static final String KEY_ENTRY_AUXPROPERTY = "entryauxproperty";

    //  当前分录序号
    public static final String KEY_ENTRY_MANUFACTURENUN = "entrymanufacturenun";

    //  父级分录序号
    public static final String KEY_ENTRY_MANUFACTUREROW = "entrymanufacturerow";

    //  汇报类型
    public static final String KEY_ENTRY_REPORTTYPE = "entryreporttype";

    //  备注
    public static final String KEY_ENTRY_REMARK = "entryremark";

    //制造出库单分录:业务单位字段
    public static final String KEY_ENTRY_OPRUNIT = "entryoprunit";

    //  资源
    public static final String KEY_ENTRY_RESOURCE = "entryresource";

    //  完成数量
    public static final String KEY_ENTRYCOMPLETQTY = "entrycompletqty";

    //  合格数量
    public static final String KEY_ENTRYQUALIFYQTY = "entryqualifyqty";

    //  损耗数量
    public static final String KEY_ENTRYWORKWASTEQTY = "entryworkwasteqty";

    //  报废数量
    public static final String KEY_ENTRYSCRAPQTY = "entryscrapqty";

    //  已报废数量
    public static final String KEY_ENTRYSCRAPEDQTY = "entryscrappedqty";

    //  返修数量
    public static final String KEY_ENTRYREWORKQTY = "entryreworkqty";

    //  报验数量
    public static final String KEY_ENTRYCHECKQTY = "entrycheckqty";

    //  已合格待入库数量
    public static final String KEY_ENTRY_QUALIFYWAREQTY = "entryqualifywareqty";

    //  已不合格待入库数量
    public static final String KEY_ENTRY_UNQUALIFYWAREQTY = "entryunqualifywareqty";

    //  已报废待入库数量
    public static final String KEY_ENTRY_SCRAPPEDWAREQTY = "entryscrappedwareqty";

    //  产品名称
    public static final String KEY_ENTRYPRODUCTNAME = "entryproductname";

    //  结束时间
    public static final String KEY_ENTRY_ENDTIME = "entryendtime";

    //开始时间
    public static final String KEY_ENTRY_BEGINTIME = "entrybegintime";
    // 基本单位
    public static final String KEY_BASEUNIT = "baseunit";
    // 汇报基本数量(汇报单位字段里的)
    public static final String KEY_COMPLETBSQTY = "completbsqty";
    // 合格基本数量(汇报单位字段里的)
    public static final String KEY_QUALIFYBSQTY = "qualifybsqty";
    // 损耗基本数量(汇报单位字段里的)
    public static final String KEY_WORKWASTEBSQTY = "workwastebsqty";
    // 报废基本数量(汇报单位字段里的)
    public static final String KEY_SCRAPBSQTY = "scrapbsqty";
    // 已报废基本数量(汇报单位字段里的)
    public static final String KEY_SCRAPPEDBSQTY = "scrappedbsqty";
    // 返修基本数量(汇报单位字段里的)
    public static final String KEY_REWORKBSQTY = "reworkbsqty";
    // 待处理基本数量(汇报单位字段里的)
    public static final String KEY_CONCESIONBSQTY = "concesionbsqty";
    // 回修基本数量(汇报单位字段里的)
    public static final String KEY_REPAIRBSQTY = "repairbsqty";
    // 已合格待入库(基本单位单位)
    public static final String KEY_PUSHDOWNWAREQTY = "pushdownwareqty";
    // 基本单位
    public static final String KEY_ENTRY_BASEUNIT = "entrybaseunit";
    // 汇报基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_COMPLETBSQTY = "entrycplbsqty";
    // 合格基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_QUALIFYBSQTY = "entryqualifybsqty";
    // 损耗基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_WORKWASTEBSQTY = "entrywstbsqty";
    // 报废基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_SCRAPBSQTY = "entryscrapbsqty";
    // 已报废基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_SCRAPPEDBSQTY = "entrysrpbsqty";
    // 返修基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_REWORKBSQTY = "entryreworkbsqty";
    // 待处理基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_CONCESIONBSQTY = "entryconcesionbsqty";
    // 回修基本数量(基本单位字段里的)
    public static final String KEY_ENTRY_REPAIRBSQTY = "entryrepairbsqty";
    // 已合格待入库(基本单位字段)
    public static final String KEY_ENTRY_PUSHDOWNWAREQTY = "entrypushdownwareqty";
    // 质检组织
    public static final String KEY_ENTRY_QUALITYORG = "qualityorg";
    // 是否校验生成检验单
    public static final String KEY_ENTRY_ISCHECKMATERIAL = "ischeckmaterial";
    //endregion

    // 独立换型分录
    public static final String KEY_ENTITY_SUBENTRY = "subentryentity";
    // 换型活动
    public static final String KEY_SUBENTRY_REPACTIVITY = "repactivity";
    // 资源
    public static final String KEY_SUBENTRY_REPRESOURCES = "represources";
    // 活动单位
    public static final String KEY_SUBENTRY_REPACTIVITYUNIT = "repactivityunit";
    // 活动基本数量
    public static final String KEY_SUBENTRY_REPBASEQTY = "repbaseqty";
    // 实际标准公式
    public static final String KEY_SUBENTRY_ACTSTANDARDFORMULA = "actstandardformula";
    // 实际数量
    public static final String KEY_SUBENTRY_REPACTUALQTY = "repactualqty";
    // 实际开始时间
    public static final String KEY_SUBENTRY_REPACTUALBEGINTIME = "repactualbegintime";
    // 实际结束时间
    public static final String KEY_SUBENTRY_REPACTUALFINISHTIME = "repactualfinishtime";

    // 活动分录操作标识
    public static final String KEY_ACT_ENTRY_NEW = "newentryact";
    /**
     * This key and the new, delete, move-up and move-down keys around it name activity-entry
     * operations; each of their values ends in act and none starts with entry, which keeps them
     * apart from the entry field keys above.
     */
    public static final String KEY_ACT_ENTRY_INSERT = "insertentryact";
    public static final String KEY_ACT_ENTRY_DELETE = "deleteentryact";

    /**
     * The move pair, moveentryupact and moveentrydownact, differs only in the direction word.
     */
    public static final String KEY_ACT_ENTRY_MOVE_UP = "moveentryupact";
    public static final String KEY_ACT_ENTRY_MOVE_DOWM = "moveentrydownact";
}
