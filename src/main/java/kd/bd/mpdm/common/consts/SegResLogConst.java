/*
 * Collects the names used by the split/restructure run log: the header entity pom_segres_log_order
 * with its entryentity rows, form parameter keys, configuration keys, plugin class names and log
 * status flags. Header keys describe one task run, while entry keys link a split/restructure bill,
 * its source order and the order produced from it. Every member is a String constant except
 * DESC_LIMIT, an int of 2000.
 */
package kd.bd.mpdm.common.consts;

/**
 * The two plugin constants are fully qualified class names held as plain strings. The compiler
 * does not check them, so moving or renaming either class leaves its string stale.
 */
public class SegResLogConst {
    /**
     * 日志头部实体
     */
    public static final String LOG_ENTITY_NAME = "pom_segres_log_order";
    /**
     * 日志头部分录实体
     */
    public static final String LOG_ENTRY_NAME = "entryentity";

    /**
     * 表头字段
     */
    public static final String ID = "id";
    /**
     * id, org, billno, createtime and creator carry the same values as in SegResBillConst.
     */
    public static final String ORG = "org";
    public static final String BILLNO = "billno";
    public static final String CREATETIME = "createtime";
    public static final String CREATOR = "creator";
    /**
     * Task state (status, id, error) sits on the log header beside calculatepro and the timing
     * keys starttime, endtime and totalcost.
     */
    public static final String TASKSTATUS = "taskstatus";
    public static final String TASKID = "taskid";
    public static final String TASKERROR = "taskerror";
    public static final String CALCULATEPRO = "calculatepro";
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";
    public static final String TOTALCOST = "totalcost";
    // 分拆反拆类型
    public static final String SEGMENTRESTRUCTURTYPE = "segmentrestructurtype";

    /**
     * 分录字段
     */
    //分拆反拆单编号
    public static final String SEGRESBILLNO = "segresbillno";
    //生产订单编号
    public static final String ORDERBILLNO = "orderbillno";
    public static final String ORDERENTRYSEQ = "orderentryseq";
    /**
     * The log entry uses unprefixed keys such as material and orderbillno, whereas the bill uses
     * prefixed ones such as pbmaterial.
     */
    public static final String MATERIAL = "material";
    //状态
    public static final String STATUS = "status";
    //描述
    public static final String DESC = "desc";
    //源订单ID
    public static final String ORDERID = "orderid";
    //分拆反拆后订单ID
    public static final String NEWORDERID = "neworderid";
    //分拆反拆后订单编号
    public static final String NEWORDERBILLNO = "neworderbillno";
    //分拆反拆单ID
    public static final String SEGRESID = "segresid";
    /*
     * 订单类型
     */
    public static final String NEWORDERTYPE = "newordertype";
    /**
     * 页面标识
     */
    // 进度页标识
    public static final String PREGRESS_PAGE = "mpdm_segres_progress";

    // 任务信息 key
    public static final String JOB_FORM_INFO = "jobFormInfo";
    public static final String EXPROLLBACK = "exprollback";

    // 点击任务信息插件
    public static final String CLICK_PLUGIN = "kd.bd.mpdm.formplugin.segresbench.SegResScheduleClickPlugin";

    // 进度条执行插件
    public static final String EXECUTE_PLUGIN = "kd.bd.mpdm.business.splitandrestruct.task.SegResTaskScheduleExcutor";

    // 表单参数 rootPageId
    public static final String ROOT_PAGE_ID = "rootPageId";
    // 表单参数 parentPageId
    public static final String PARENT_PAGE_ID = "parentPageId";
    // 表单参数 appId
    public static final String APPID = "appId";
    // 表单参数 分拆反拆单Id数组
    public static final String REG_RES_BILL_IDS = "segResBillIds";
    // 表单参数 分拆反拆日志Id
    public static final String LOGID = "logid";

    /**
     * 配置项
     */
    // 每一组分拆反拆单个数
    public static final String THREAD_BATCH_COUNT = "mmc.segres.thread.batchcount";
    // 是否多节点分拆反拆
    public static final String DISTRIBUTE_ENABLE = "mmc.segres.distribute.enable";

    /**
     * 日志用到的变量名
     */
    public static final String SEGRES_LOGID = "SegResLogId";
    // 反拆单编码
    public static final String SEGRES_PARAM_BILLNO = "segres";
    // 处理日志标志:传递任务处理状态
    public static final String DEAL_LOG_STATUS_FLAG = "dealLogStatus";
    //处理日志标志：BEGIN开始
    public static final String DEAL_LOG_STATUS_BEGIN = "BEGIN";
    //处理日志标志：END结束
    public static final String DEAL_LOG_STATUS_END = "END";
    //描述字段截取长度
    public static final int DESC_LIMIT = 2000;

}
