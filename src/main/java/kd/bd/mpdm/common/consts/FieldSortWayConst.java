/*
 * Holds the mpdm_fieldsortway entity key, the keys of its entry rows pairing a sort field with a
 * sort way, and two button keys.
 */
package kd.bd.mpdm.common.consts;

public class FieldSortWayConst  {
	
	// 实体说明
	public static final String MPDM_FIELDSORTWAY  = "mpdm_fieldsortway";
		
	// 实体属性
	public static final String ENTRYENTITY  = "entryentity";  // 分录
	public static final String SORTFIELD = "sortfield" ;  // 排序字段汇总
	public static final String SORTFIELDKEY = "sortfieldkey" ;  // 排序字段
	public static final String SORTWAY = "sortway" ;  // 排序方式
	
	public final static String BTN_OK= "btnok";
	public final static String BTN_CANCEL= "btncancel";
	
}
