/*
 * Holds the keys used by the transact product form: its form key, the transaction type field, and
 * the fields, tabs and field-set panels that TransactProductEditHelper shows, hides, enables or
 * disables. The referenced transaction type's domain, read through FIELD_TRANSACTIONTYPE, decides
 * which of three layouts is applied. Each layout sets both visibility and enablement for its keys,
 * so a key's effect on screen depends on which layout ran last. Keys that no layout touches keep
 * the state the form itself defines.
 */
package kd.bd.mpdm.common.transactproduct.consts;

/**
 * 事物产品业务类型参数
 * 
 *
 */
public class TransactProductConst {
    /**
     * Form key of the transact product form; the edit helper never references it and works only
     * with the control keys below.
     */
    public static final String MPDM_TRANSACTPRODUCT = "mpdm_transactproduct";
    /**
     * setVisibleByDomain reads this field as a referenced object and switches on its "domain"
     * string; when the field is empty the layout is left unchanged.
     */
    public static final String FIELD_TRANSACTIONTYPE = "transactiontype";
    /**
     * No layout in TransactProductEditHelper toggles this key, so its visibility is whatever the
     * form defines.
     */
    public static final String FIELD_POMOROM = "pomorom";
    /**
     * Shown only by the maintenance layout; production and outsourcing hide it.
     */
    public static final String FIELD_EXPANDSTOCK = "expandstock";
    /**
     * Shown only by the maintenance layout; production and outsourcing hide it.
     */
    public static final String FIELD_TECHNISSRC = "technissrc";
    /**
     * The maintenance layout shows this key but disables it, while production and outsourcing hide
     * it and enable it. Switching from maintenance to production therefore leaves it hidden but
     * editable.
     */
    public static final String FIELD_TECHNISRPTDIM = "technisrptdim";
    /**
     * Tab页：生产业务参数
     */
    public static final String TABPAGEAP3 = "tabpageap3";

    /**
     * Tab页：委外业务参数
     */
    public static final String TABPAGEAP5 = "tabpageap5";

    /**
     * 超工序报工控制
     */
    public static final String FIELD_BACKFLUSHMORE = "backflushmore";

    /**
     * 超工序报工警告
     */
    public static final String FIELD_BACKFLUSHERR = "backflusherr";

    /**
     * 强制工序生产
     */
    public static final String FIELD_ISPROCEDUREMUST = "isproceduremust";

    /**
     * 自动入库
     */
    public static final String FIELD_ISAUTOWAREHOUSE = "isautowarehouse";

    /**
     * 停工控制
     */
    public static final String FIELD_SHUTDOWNCONTROL = "shutdowncontrol";

    /**
     * 自动关闭工单
     */
    public static final String FIELD_ISAUTOCLOSE = "isautoclose";

    /**
     * 强制关闭工单
     */
    public static final String FIELD_ISFORCECLOSE = "isforceclose";

    /**
     * 入库免检
     */
    public static final String FIELD_ISWAREHOUSQUALITY = "iswarehousquality";

    /**
     * 自动开工拣料
     */
    public static final String FIELD_PICKBEGINWORK = "pickbeginwork";

    /**
     * 备货物料来源
     */
    public static final String FIELD_STOCKMATERIALS = "stockmaterials";

    /**
     * 用料BOM类型
     */
    public static final String FIELD_BOMTYPES = "bomtypes";

    /**
     * 超额领料控制
     */
    public static final String FIELD_DEDUCTION = "deduction";

    /**
     * 自动关闭结余退料
     */
    public static final String FIELD_CLOSECLEAR = "closeclear";

    /**
     * 备料原料来源
     */
    public static final String FIELD_MATERIALSOURCE = "materialsource";

    /**
     * 间隔式备料考虑物料损耗
     */
    public static final String FIELD_ISCONSIDERLOSS = "isconsiderloss";

    /**
     * 允许返工
     */
    public static final String FIELD_ISREWORK = "isrework";

    /**
     * 按前道所有工序完工汇报
     */
    public static final String FIELD_ISPRECEDINGPROCESS = "isprecedingprocess";

    /**
     * 倒冲时机
     */
    public static final String FIELD_BACKFLUSHTIME = "backflushtime";
    /**
     * 是耗料设置
     */
    public static final String FIELDSETPANELAP2 = "fieldsetpanelap2";
    /**
     * 报工控制
     */
    public static final String FIELDSETPANELAP3 = "fieldsetpanelap3";
    /**
     * 备料领料控制
     */
    public static final String FIELDSETPANELAP4 = "fieldsetpanelap4";
    /**
     * 备料方式设置
     */
    public static final String FIELDSETPANELAP21 = "fieldsetpanelap21";
    /**
     * 自动下达
     */
    public static final String FIELDSETPANELAP22 = "fieldsetpanelap22";
    /**
     * 开工同步下达工序
     */
    public static final String TRANSMITBEGINWORK = "transmitbeginwork";
    /**
     * 是否委外工序
     */
    public static final String ISINNERPROCESS = "isinnerprocess";
    /**
     * 跳转委外申请类型
     */
    public static final String PRODUCTTYPE = "producttype";
    /**
     * 是否支持委外工序自动关闭
     */
    public static final String AUTOCLOSEBYPRO = "autoclosebypro";
    /**
     * Shown by production and outsourcing, hidden by maintenance.
     */
    public static final String ISOFFREQALLOWED = "isoffreqallowed";
    /**
     * Shown by production and outsourcing, hidden by maintenance.
     */
    public static final String ISOFFREQUPDATESTOCK = "isoffrequpdatestock";
    /**
     * No layout in TransactProductEditHelper toggles this key.
     */
    public static final String ISREQAPPLY = "isreqapply";
    /**
     * 跳转采购申请类型
     */
    public static final String FIELD_SHOWJUMP = "showjump";
    /**
     * 默认检修工单类型
     */
    public static final String MROORDERTYPE = "mroordertype";
    /**
     * 送料接收是否需要审核
     */
    public static final String AUDITTRANSMIT = "audittransmit";

    /**
     * 基于产品生成生产组织（报工单上线计量时用）
     */
    public static final String PRODUCEDEPT = "producedept";

    /**
     * 中间表转报工单是否自动直接下达
     */
    public static final String REPORTAUTODIRECTSEND = "reportautodirectsend";
}
