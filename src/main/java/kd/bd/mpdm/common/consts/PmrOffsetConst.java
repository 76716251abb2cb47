/*
 * Lists the keys of the mpdm_pmroffset entity. They cover identity and org fields, and the
 * business entity with its operations, sort and quantity fields. They also cover the os keys that
 * map fields of a notification object, a material scope, and an entry collection of entity and
 * compare-symbol settings. Many fields come as a pair of a value key and a key ending in key, such
 * as bizorder and bizorderkey.
 */
package kd.bd.mpdm.common.consts;

public class PmrOffsetConst  {
	
	// 实体说明
	public static final String MPDM_PMROFFSET  = "mpdm_pmroffset";
		
	// 实体属性
	public static final String NUMBER  = "number";  // 编码
	public static final String NAME = "name" ;  // 名称
	public static final String ENABLE = "enable" ;  // 启用状态
	public static final String STATUS = "status" ;  // 数据状态
	public static final String ORG = "org" ;  // 使用组织
	public static final String CREATEORG = "createorg" ;  // 创建组织
	public static final String ISPRESET = "ispreset" ;  // 是否系统预设
	public static final String BIZENTITY = "bizentity" ;  // 业务实体事务流
	public static final String BIZOPERATION = "bizoperation" ;  
	public static final String BIZREOPERATION = "bizreoperation" ;
	public static final String BIZORDER = "bizorder" ;  
	public static final String BIZORDERKEY = "bizorderkey" ;
	public static final String BIZEXEQTYFIELD  = "bizexeqtyfield";  // 关联字段-执行数量
	public static final String BIZEXEQTYFIELDKEY  = "bizexeqtyfieldkey";  // 关联字段-执行数量
	public static final String BIZREQUIRETYPEFIELD = "bizrequiretypefield" ;  // 关联字段-申请类型
	public static final String BIZREQUIRETYPEFIELDKEY = "bizrequiretypefieldkey" ;  // 关联字段-申请类型
	public static final String BIZTRIGGERCOND = "biztriggercond" ;  // 触发条件
	/**
	 * The trigger condition has three keys: biztriggercond, its JSON form, and the _tag variant of
	 * that JSON field; osscope below uses the same three-part pattern.
	 */
	public static final String BIZTRIGGERCONDJSON = "biztriggercondjson" ;
	public static final String BIZTRIGGERCONDJSON_TAG  = "biztriggercondjson_tag";
	
	/**
	 * A header-level flag according to its comment, and not part of the os mapping pairs below.
	 */
	public static final String ISSYNC  = "issync";  // 主表是否同步
	
	public static final String OSENTITY = "osentity" ;  // 事务流通知BO
	public static final String OSORDER = "osorder" ;  // 排序字段
	public static final String OSORDERKEY = "osorderkey" ;  // 关联字段
	
	public static final String OSPASSQTYFIELD  = "ospassqtyfield";  // 事务流信息映射-当前抵消数量
	/**
	 * Each mapping comes as a pair ending in field and fieldkey, such as ospassqtyfield and
	 * ospassqtyfieldkey.
	 */
	public static final String OSPASSQTYFIELDKEY  = "ospassqtyfieldkey";
	public static final String OSQUAREQFIELD  = "osquareqfield";  // 事务流信息映射-触发金额
	public static final String OSQUAREQFIELDKEY  = "osquareqfieldkey";
	public static final String OSREQUIRETYPEFIELD  = "osrequiretypefield";  // 事务流信息映射-申请类型
	public static final String OSREQUIRETYPEFIELDKEY  = "osrequiretypefieldkey";
	public static final String OSWBSFIELD  = "oswbsfield";  // 事务流信息映射-WBS
	public static final String OSWBSFIELDKEY  = "oswbsfieldkey";
	
	public final static String OSBDPROJECTFIELD = "osbdprojectfield";// 事务流信息映射-项目
	/**
	 * In Java, final static means the same as static final, so these are compile-time constants
	 * like the rest.
	 */
	public final static String OSBDPROJECTFIELDKEY = "osbdprojectfieldkey";
	
	public final static String OSLOGENTITY = "oslogentity";// 事务流补偿日志实体 
	
	public static final String OSSCOPE = "osscope" ;  // 物料范围
	public static final String OSSCOPEJSON = "osscopejson" ;
	public static final String OSSCOPEJSON_TAG  = "osscopejson_tag";
	public static final String CONFIGJSON  = "configjson";
	// 分录信息
	public static final String ENTRYENTITY  = "entryentity";  // 分录
	/**
	 * The entryentity prefix appears only in the constant names, not in their values;
	 * ENTRYENTITY_BIZENTITYKEY, for example, is just bizentitykey.
	 */
	public static final String ENTRYENTITY_BIZENTITYNAME  = "bizentityname";  // 业务实体名称
	public static final String ENTRYENTITY_BIZENTITYKEY  = "bizentitykey";  // 业务实体事务流
	public static final String ENTRYENTITY_COMPARESYMBOL = "comparesymbol" ;  // 比较符号
	public static final String ENTRYENTITY_OSENTITYNAME = "osentityname" ;  // BO名称
	public static final String ENTRYENTITY_OSENTITYKEY = "osentitykey" ;  // 事务流
	
	
}
