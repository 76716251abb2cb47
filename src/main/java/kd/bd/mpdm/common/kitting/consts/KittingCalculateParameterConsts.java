package kd.bd.mpdm.common.kitting.consts;

/**
 * @description 齐套计算参数常量类
 */
public class KittingCalculateParameterConsts {
    /**
     * 生产计划id
     */
    public static final String PLANID = "planId";
    /**
     * 单据实体
     */
    public static final String ENTITY = "entity";
    /**
     * 单据id与分录id
     */
    public static final String IDENTRYIDVALUES = "idEntryidValues";
    /**
     * 更新参数
     */
    public static final String UPDATEPARAMS = "updateParams";
    /**
     * 物料的齐套属性参数
     */
    public static final String SCENTRYENTITY = "scentryentity";
    /**
     * 同时生产参数
     */
    public static final String RESOURCEREGISTERS = "resourceregisters";
    /**
     * 物料是否齐套参数
     */
    public static final String ENTRYISSCMRPOPERAT = "entryisscmrpoperat";
    /**
     * 物料维度参数
     */
    public static final String ORGENTRYENTITY = "orgentryentity";
    /**
     * 齐套策略参数
     */
    public static final String ENTRYINVSTRATEGY = "entryinvstrategy";
    /**
     * 缺件参数
     */
    public static final String ENTRYENTITY2 = "entryentity2";
    /**
     * 物料信息
     */
    public static final String ID = "id";
    /**
     * 库存类型标识
     */
    public static final String STOCKTYPE1 = "stocktype1";
    /**
     * 可用库存类型编号
     */
    public static final String STOCKSTYPEENTITY = "stockstypeentity";
    /**
     * 库存类型
     */
    public static final String STOCKTYPE = "stocktype";
    /**
     * 库存管理组织
     */
    public static final String STOCKSETUP = "stocksetup";
    /**
     * 库存组织参数
     */
    public static final String STOCKSETUPENTRY = "stocksetupentry";
    /**
     * 库存组织编号
     */
    public static final String STOCKORG = "stockorg";
    /**
     * 累计虚拟库存编号
     */
    public static final String STOCKNUMBER = "stocknumber";
    /**
     * 总库存累计
     */
    public static final String STOCKINDEX = "stockindex";
    /**
     * 资源优先级
     */
    public static final String SUPPLYPRIORITY = "supplypriority";
    /**
     * 齐套计算日志id
     */
    public static final String CACULATELOGID = "caculateLogId";
    /**
     * 计算状态
     */
    public static final String CACULATELOGSTATUS = "calculatestatus";
    /**
     * 计划编号
     */
    public static final String NUMBER = "number";
    /**
     * 创建时间
     */
    public static final String CREATETIME = "createtime";
    /**
     * 开始日期
     */
    public static final String STARTDATE = "startdate";
    /**
     * 标识成功
     */
    public static final String SUCCESS = "success";
    /**
     * 计算进度
     */
    public static final String CALCULATEPRO = "calculatepro";
    /**
     * 预测日志实体
     */
    public static final String LOG = "Log";
    /**
     * 预测日志id
     */
    public static final String LOGID = "logId";
}
