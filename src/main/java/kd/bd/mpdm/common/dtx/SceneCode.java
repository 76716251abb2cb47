/*
 * String constants for distributed-transaction scenes, grouped by business object. Each group has
 * the object's scene code, one or more branch scene codes and, for each branch, the fully
 * qualified name of the service class that implements it. Some values repeat: ORDER_REPORT and
 * SFC_REPORT equal the bill identifiers in GenEntryUtils, and POM_DIRECTDELBILL equals
 * GenEntryUtils.ENTITY.
 */
package kd.bd.mpdm.common.dtx;

/**
*分布式场景参数
*/
public class SceneCode {

    // 流程化验单
    public static final String MPDM_REPORT = "mpdm_processreporttpl";
    // 流程化验单-订单预订日期回写
    public static final String MPDM_REPORT_UPDATE_ORDER = "audit_updateOrder_beginbookdate";
    /**
     * Implementation entries are class names held as plain strings, so the compiler does not check
     * them; renaming or moving a service class means updating the string by hand.
     */
    public static final String MPDM_REPORT_UPDATE_ORDER_IMPL =
        "kd.bd.mpdm.mservice.dtx.ReportOrderBookDateServiceImpl";
    // 流程化验单-冲销
    public static final String MPDM_REPORT_CHARGE_AGAINST = "chargeagainst";
    public static final String MPDM_REPORT_CHARGE_AGAINST_IMPL =
        "kd.bd.mpdm.mservice.dtx.ChargeAgainstDtxImpl";

    // 生产订单报工
    public static final String ORDER_REPORT = "pom_mftorderreport";
    // 生产订单报工-生产订单工序-投料总量、累计约用量
    public static final String ORDER_REPORT_UPDATE_STOCK = "audit_updateStock_qty";
    public static final String ORDER_REPORT_UPDATE_STOCK_IMPL =
        "kd.mmc.pom.mservice.dtx.BatchCulUseQtyImpl";
    // 生产订单报工-生产订单工序-预开始时间
    public static final String ORDER_REPORT_UPDATE_ORDER = "audit_updateOrder_beginbookdate";
    /**
     * Same branch code as MPDM_REPORT_UPDATE_ORDER but a different implementation, so the branch
     * code alone does not identify the service; it has to be paired with its scene code.
     */
    public static final String ORDER_REPORT_UPDATE_ORDER_IMPL =
        "kd.mmc.pom.mservice.dtx.UpdateOrderBookDateServiceImpl";

    // 普通工序报工
    public static final String SFC_REPORT = "sfc_processreportbill";
    // 普通工序报工-生产订单工序-预开始时间
    public static final String SFC_REPORT_UPDATE_ORDER = "audit_updateOrder_beginbookdate";
    /**
     * Third use of the branch code audit_updateOrder_beginbookdate, here under the
     * sfc_processreportbill scene.
     */
    public static final String SFC_REPORT_UPDATE_ORDER_IMPL =
        "kd.mmc.sfc.mservice.dtx.UpdateOrderBookDateServiceImpl";

    // 协同工序报工
    public static final String MFTTECHNICSTPL = "mfttechnicstpl";
    // 协同工序报工-生产订单工序-预开始时间
    public static final String MFTTECHNICSTPL_UPDATE_ORDER = "om_update_order";
    /**
     * Constants ending in "IMPl" must be referenced with that exact spelling.
     */
    public static final String MFTTECHNICSTPL_UPDATE_ORDER_IMPl =
        "kd.bd.mpdm.mservice.dtx.BeginWorkBookDateServiceDtxImpl";

    // 协同单
    public static final String XORDER = "pom_xmftorder";
    // 协同单确认
    public static final String XORDER_AUTOAUDIT = "autoAudit";
    public static final String XORDER_AUTOAUDIT_IMPl = "kd.mmc.pom.mservice.dtx.XOrderAutoAuditServiceImpl";

    // 组织间协同单审核
    public static final String SFC_CREATBILL = "orderTechnicsService";
    // 组织间工序出库
    public static final String SFC_CREATBILL_INNER = "createInnerTechnicsBill";
    public static final String SFC_CREATBILL_INNER_IMPl =
        "kd.mmc.sfc.mservice.dtx.CreateInnerTechnicBillServiceImpl";
    // 组织内协同生成工序计划单
    public static final String SFC_CREATBILL_MFT = "createMftOrderTechnicsBill";
    public static final String SFC_CREATBILL_MFT_IMPL =
        "kd.mmc.sfc.mservice.dtx.CreateMftTechnicBillServiceImpl";

    // 生产订单
    public static final String ORDER = "pom_mftorder";
    // 生产订单-协同开始-组织间，确认事务，出库单下推
    public static final String ORDER_TRANS_BEGINWORK = "transBeginWork";
    public static final String ORDER_TRANS_BEGINWORK_IMPl =
        "kd.mmc.pom.mservice.dtx.TransBeginWorkServiceImpl";
    // 生产订单-调整审核（释放）
    public static final String ORDER_AUDITTRANSMIT = "auditTransmit";
    public static final String ORDER_AUDITTRANSMIT_IMPL =
        "kd.mmc.pom.mservice.dtx.AuditTransmitServiceImpl";

    // 计划运算
    public static final String PLAN_CALC = "pom_issueplancalc";
    // 开始运算
    public static final String PLAN_CALC_START_CAL = "startCaculate";
    public static final String PLAN_CALC_START_CAL_IMPL =
        "kd.mmc.pom.mservice.dtx.MRPRunnerServiceImpl";

    // 协同工序交接单
    public static final String SFC_PROTRANSFERBILL = "sfc_protransferbill";
    /**
     * This scene has two branches, one pushing technics and one pushing manufacturing in-bills,
     * each paired with its own implementation string.
     */
    public static final String SFC_PROTRANSFERBILL_PUSH_TECH = "autoPushManftech";
    public static final String SFC_PROTRANSFERBILL_PUSH_TECH_IMPL =
        "kd.mmc.sfc.mservice.dtx.AutoPushManftechServiceImpl";
    public static final String SFC_PROTRANSFERBILL_PUSH_INBILL = "autoPushMftManuInBill";
    public static final String SFC_PROTRANSFERBILL_PUSH_INBILL_IMPL =
        "kd.mmc.sfc.mservice.dtx.AutoPushManuInBillServiceImpl";

    // 工作日历
    public static final String MPDM_CALENDAR = "mpdm_calendar";
    // 日历同步
    public static final String MPDM_CALENDAR_SYNC_CALENDAR = "mpdm_calendar_sync_calendar";
    public static final String MPDM_CALENDAR_SYNC_CALENDAR_IMPL =
        "kd.bd.mpdm.mservice.dtx.CalendarSyncCalendarImpl";

    // 序列号
    public static final String SN_OPERATE = "sn_operate_mmc";
    // 序列号删除
    public static final String SN_OPERATE_DELETE = "sn_delete";
    public static final String SN_OPERATE_DELETE_IMPL =
        "kd.bd.mpdm.mservice.dtx.SnDeleteDtxServiceImpl";

    // 直接送料单
    public static final String POM_DIRECTDELBILL = "pom_directdelbill";
    // 直接送料(组织间)
    public static final String POM_DIRECT_SEND = "pom_direct_send";
    /**
     * Despite its name, this constant holds the service class for the POM_DIRECT_SEND branch
     * rather than a bill identifier.
     */
    public static final String POM_DIRECTDELBILL_DIRECT_SEND =
        "kd.mmc.pom.mservice.dtx.DirectSendServiceImpl";

    // 非直接送料单
    public static final String POM_UNDIRECTDELBILL = "pom_undirectdelbill";
    // 非直接送料(组织间)
    public static final String POM_UNDIRECT_SEND = "pom_undirect_send";
    /**
     * Likewise holds the service class for the POM_UNDIRECT_SEND branch of the non-direct delivery
     * scene.
     */
    public static final String POM_DIRECTDELBILL_UNDIRECT_SEND =
        "kd.mmc.pom.mservice.dtx.UnDirectSendServiceImpl";

    // 项目交付单
    public static final String PMTS_PRJ_DELIVERY = "pmts_prjdelivery";
    /** 提交和审核 */
    public static final String PMTS_PRJ_DELIVERY_SUBMIT_AUDIT = "submitAndAudit";
    /**
     * Implementation for the submitAndAudit branch of the project delivery scene pmts_prjdelivery.
     */
    public static final String PMTS_PRJ_DELIVERY_SUBMIT_AUDIT_IMPL =
        "kd.mmc.pmts.mservice.dtx.DeliverySubmitAuditServiceImpl";

    /** 物料需求清单 */
    public static final String PMTS_MRL_AUDIT = "pmts_mrlaudit";
    /** 锁定，获取采购需求 */
    public static final String PMTS_MRL_AUDIT_INVOKE_SCM = "invokeScmService";
    /**
     * Implementation for the invokeScmService branch of the material requirement list scene
     * pmts_mrlaudit.
     */
    public static final String PMTS_MRL_AUDIT_INVOKE_SCM_IMPL =
        "kd.mmc.pmts.mservice.dtx.MrlAuditInvokeScmServiceImpl";

    /** 里程碑 */
    public static final String PMTS_MILESTONE = "pmts_milestone";
    /** 里程碑审批回写 */
    public static final String PMTS_MILESTONE_APPROVE_WRITEBACK = "milestone_approve_writeback";
    /**
     * Implementation for the milestone_approve_writeback branch of the milestone scene
     * pmts_milestone.
     */
    public static final String PMTS_MILESTONE_APPROVE_WRITEBACK_IMPL =
        "kd.mmc.pmts.mservice.dtx.MilestoneInvoicePlanWriteBackDtx";

    /** 项目预算单 */
    public static final String PMPD_XBUDGETBILL = "pmpd_xbudgetbill";
    /** 审核回写同步 */
    public static final String PMPD_XBUDGETBILL_WRITEBACK_SYNC = "audit_writeback_sync";
    /**
     * Implementation for the audit_writeback_sync branch of the project budget bill scene
     * pmpd_xbudgetbill.
     */
    public static final String PMPD_XBUDGETBILL_WRITEBACK_SYNC_IMPL =
        "kd.mmc.pmpd.mservice.dtx.XbudgetBillAuditServiceImpl";
}
