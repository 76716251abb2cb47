/*
 * Collects the string keys for the mrp_billfieldtransfer entity: first the header fields
 * describing a source bill, a target bill and how they are processed, then the fields of its
 * entryentity rows that pair source and target fields. Every member is a public static final
 * String constant, so the compiler copies its value into each class that reads it, and a changed
 * value only reaches those callers once they are recompiled.
 */
package kd.bd.mpdm.common.consts;

/**
 * <p>
 * <b>BillFieldTransfer Consts.</b>
 */
public class BillFieldTransferConst {


	// 实体说明
	public static final String ENTITY  = "mrp_billfieldtransfer";
		

	// 实体属性

	public static final String ID = "id";  // 主键
	public static final String NUMBER  = "number";  // 编码
	public static final String NAME = "name" ;  // 名称
	public static final String STATUS = "status" ;  // 数据状态
	public static final String CREATOR = "creator" ;  // 创建人
	public static final String MODIFIER = "modifier" ;  // 修改人
	public static final String ENABLE = "enable" ;  // 启用状态
	public static final String CREATETIME = "createtime" ;  // 创建时间
	public static final String MODIFYTIME = "modifytime" ;  // 修改时间
	public static final String MASTERID = "masterid" ;
	public static final String CREATEORG = "createorg" ;  // 创建组织
	public static final String ORG = "org" ;  // 所属组织
	public static final String USEORG = "useorg" ;  // 使用组织
	public static final String CTRLSTRATEGY = "ctrlstrategy" ;
	public static final String SOURCEDATA = "sourcedata" ;  // 源单数据
	public static final String BITINDEX = "bitindex" ;  // 位序
	public static final String SRCINDEX  = "srcindex";  // 单据顺序
	public static final String SRCCREATEORG = "srccreateorg" ;  // 来源组织
	public static final String SRCBILL = "srcbill" ;  // 来源单据
	/**
	 * srcbill and srcbillentity are separate keys, one for the source bill and one for its entity
	 * code; destbill and destentity make the same split on the target side.
	 */
	public static final String SRCBILLENTITY = "srcbillentity" ;  // 来源单据实体编码
	public static final String DESTBILL = "destbill" ;  // 目标单据
	public static final String DESTENTITY = "destentity" ;  // 目标单据实体编码
	public static final String METHODCLASS = "methodclass" ;  // 方法class名称
	public static final String SYSTEMINSERT  = "systeminsert";  // 保存时用系统账号处理
	public static final String FILTER = "filter" ;  // 过滤
	// 版本
	public static final String VERSION = "version" ;  // 版本设置
	public static final String FIELDTYPE = "fieldtype" ;  // 字段类型
	public static final String ISMATCHDIM = "ismatchdim";  // 匹配维表
	public static final String SORTTYPE = "sorttype" ;  // 排序方式

	public static final String DISABLEOR = "disableor" ;  // 禁用人
	public static final String DISABLETIME = "disabletime" ;  // 禁用时间
	public static final String AUDITOR = "auditor" ;  // 审核人
	public static final String AUDITTIME = "audittime" ;  // 审核日期
	// 分录
	public static final String ENTRYENTITY = "entryentity";  // 分录
	public static final String SEQ  = "seq";  // 序号
	public static final String SOURCEENTITYFLAG = "sourceentityflag" ;  // 表单编码
	public static final String SOURCEFIELDFLAG = "sourcefieldflag" ;  // 字段编码
	/**
	 * Target-side counterparts of sourceentityflag and sourcefieldflag, so each entry row can hold
	 * a form code and a field code for both the source and the target.
	 */
	public static final String DESTENTITYFLAG = "destentityflag" ;
	public static final String DESTFIELDFLAG = "destfieldflag" ;
	public static final String CONVERTTYPE = "converttype" ;  // 转换类型
	// 计算表达式
	public static final String CALCULATETEXT = "calculatetext";  // 计算表达式
	// 计算表达式
	public static final String CALCULATEEXC = "calculateexc";  // 计算表达式
	public static final String ISSORTFIELD = "issortfield" ;  // 排序字段
	public static final String DESTFIELDNAME = "destfieldname" ;  // 目标字段名称
	public static final String SOURCEFIELDNAME = "sourcefieldname" ;  // 源字段名称
	public static final String ISNULLMATCH = "isnullmatch" ;  // 是否匹配空
}
