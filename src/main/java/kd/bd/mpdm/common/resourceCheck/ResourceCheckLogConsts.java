package kd.bd.mpdm.common.resourceCheck;

/**
 * 资源检查日志常量
 */
public class ResourceCheckLogConsts {

	/**
	 * 资源检查日志
	 */
	public static final String  ENTITY_RESOURCECHECK_LOG = "msplan_resourcechecklog" ;
	
	/**
	 * 主键
	 */
    public static final String  FIELD_RESOURCECHECK_LOG_ID                   = "id";
    
    /**
     * 创建组织
     */
    public static final String	FIELD_RESOURCECHECK_LOG_CREATEORG			 = "createorg";
    
    /**
     * 单据编号
     */
    public static final String  FIELD_RESOURCECHECK_LOG_NUMBER               = "number";
    
    /**
     * 资源类型
     */
    public static final String  FIELD_RESOURCECHECK_LOG_RESOURCECECK         = "resourcecheck";
    
    /**
     * 资源检查状态
     */
    public static final String  FIELD_RESOURCECHECK_LOG_RESOURCECHECK_STATUS = "resourcecheckstatus";
    
    /**
     * 创建时间
     */
    public static final String  FIELD_RESOURCECHECK_LOG_CREATETIME           = "createtime";
    
    /**
     * 结束时间
     */
    public static final String  FIELD_RESOURCECHECK_LOG_ENDTIME              = "endtime";

    /**
     * 检查时间
     */
    public static final String  FIELD_RESOURCECHECK_LOG_CHECKTIME            = "checktime";
    
    /**
     * 创建人
     */
    public static final String  FIELD_RESOURCECHECK_LOG_CREATOR              = "creator";
    
    /**
     * 异常数量
     */
    public static final String  FIELD_RESOURCECHECK_LOG_ERRORCOUNT           = "errorcount";
    
    /**
     * 异常信息
     */
    public static final String  FIELD_RESOURCECHECK_LOG_ERRORMSG             = "errormsg";
    
    /**
     * 异常信息标识
     */
    public static final String  FIELD_RESOURCECHECK_LOG_ERRORMSG_TAG         = "errormsg_tag";
    
    
    /**
     * 状态
     */
    public static final String  FIELD_RESOURCECHECK_LOG_STATUS               = "status";
    
    /**
     * 启用
     */
    public static final String  FIELD_RESOURCECHECK_LOG_ENABLE               = "enable";
    
    /**
     * 管控策略
     */
    public static final String  FIELD_RESOURCECHECK_LOG_CTRLSTRATEGY         = "ctrlstrategy";
    
}
