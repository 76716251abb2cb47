/*
 * Lists the keys of the mpdm_directdeltpl form and of a separate log entity. The grouping comments
 * split them into header fields, source rows in sou_entry, target rows in tar_entry, allocation
 * rows in allo_entry, summary rows in sum_entry, and fields holding ids of downstream bills. Keys
 * within a group share the prefix of their entry (sou_, tar_, allo_, sum_), and a few keys stand
 * outside that pattern. All members are compile-time String constants, so their values are copied
 * into callers when those callers are compiled.
 */
package kd.bd.mpdm.common.consts;

public class DirectDelTplConst {
	public static final String ENTITY = "mpdm_directdeltpl";//  物料计划参数-直送/调拨设置
	/**
	 * A log entity key kept next to the form key; it names a different entity from ENTITY above.
	 */
	public static final String POM_DIRECTDEL_LOG = "pom_directdeal_log";// 直送(存货状态变更)日志
	
	public static final String ID= "id";
	public static final String BILLNO= "billno";
	public static final String BILLSTATUS= "billstatus";
	public static final String CREATOR= "creator";
	public static final String MODIFIER= "modifier";
	public static final String AUDITOR= "auditor";
	public static final String AUDITDATE= "auditdate";
	public static final String MODIFYTIME= "modifytime";
	public static final String CREATETIME= "createtime";
	public static final String ORG= "org";
	public static final String INVENTORG = "inventorg" ;
	public static final String BILLTYPE= "billtype";
	public static final String TARGETBILL= "targetbill";
	public static final String SOURCEBILL= "sourcebill";
	public static final String BIZDATE= "bizdate";
	public static final String SUPPLIER= "supplier";
	public static final String PRODUCTDEPT= "productdept";
	public static final String DIRECTDELRULE= "directdelrule";
	
	public static final String COMPLETE= "complete";// 明细是否全部都存在全部完成数量>0 只缓存分录有的字段
	/** 分录 */
	// 源单
	public static final String SOU_ENTRY= "sou_entry";
	public static final String SEQ= "seq";
	public static final String SOU_BILLNO= "sou_billno";
	public static final String SOU_ENTRYSEQ= "sou_entryseq";
	public static final String SOU_MATERIAL= "sou_material";
	public static final String SOU_MATERIALTYPE= "sou_materialtype";
	public static final String SOU_MAINMATERIAL= "sou_mainmaterial";
	public static final String SOU_AUXPROPERTY= "sou_auxproperty";
	public static final String SOU_STOREORG= "sou_storeorg";
	public static final String SOU_LOCATION= "sou_location";
	public static final String SOU_WAREHOUSE= "sou_warehouse";
	/**
	 * lot and batchno have no sou_ prefix even though they sit in the source group, so the key
	 * strings must be used exactly as written.
	 */
	public static final String LOT = "lot" ;  
	public static final String BATCHNO= "batchno";
	public static final String SOU_PRODATE= "sou_prodate";
	public static final String SOU_EXPIREDATE= "sou_expiredate";
	/**
	 * Quantity keys come in pairs whose names differ only by base, such as sou_dirdelqty beside
	 * sou_dirdelbaseqty, matching the separate sou_unit and sou_baseunit keys.
	 */
	public static final String SOU_CANDIRDELQTY= "sou_candirdelqty";
	public static final String SOU_CANDIRDELBASEQTY= "sou_candirdelbaseqty";
	public static final String SOU_DIRDELQTY= "sou_dirdelqty";
	public static final String SOU_DIRDELBASEQTY= "sou_dirdelbaseqty";
	public static final String SOU_ALLOQTY= "sou_alloqty";
	public static final String SOU_ALLOBASEQTY= "sou_allobaseqty";
	public static final String SOU_UNIT= "sou_unit";
	public static final String SOU_BASEUNIT= "sou_baseunit";
	
	/**
	 * Numbering of these base data keys starts at 2 in this class.
	 */
	public static final String BASEDATAFIELD2= "basedatafield2";
	public static final String BASEDATAFIELD3= "basedatafield3";
	public static final String BASEDATAFIELD4= "basedatafield4";
	public static final String BASEDATAFIELD5= "basedatafield5";
	
	/**
	 * sou_entryid and sou_billid identify the source row and the source bill by id, alongside the
	 * number and sequence keys sou_billno and sou_entryseq above.
	 */
	public static final String SOU_ENTRYID= "sou_entryid";
	public static final String SOU_BILLID= "sou_billid";
	public static final String SOU_ORDERNO= "sou_orderno";
	public static final String SOU_ORDERSEQ= "sou_orderseq";
	public static final String SOU_MATERIALINV= "sou_materialinv";
	// 目标单
	public static final String TAR_ENTRY= "tar_entry";
	public static final String TAR_BILLNO= "tar_billno";
	public static final String TAR_ENTRYSEQ= "tar_entryseq";
	public static final String TAR_BILLID= "tar_billid";
	public static final String TAR_ENTRYID= "tar_entryid";
	public static final String TAR_ORDERNO= "tar_orderno";
	public static final String TAR_ORDERSEQ= "tar_orderseq";
	public static final String TAR_DEMANDDATE= "tar_demanddate";
	/**
	 * materielfield sits in the target group without the tar_ prefix; its spelling is the stored
	 * key and has to be kept as it is.
	 */
	public static final String MATERIELFIELD= "materielfield";
	public static final String TAR_MAINMATERIAL= "tar_mainmaterial";
	public static final String TAR_MATERIALINV= "tar_materialinv";
	public static final String TAR_AUXPROPERTY= "tar_auxproperty";
	public static final String TAR_DEMANDBASEQTY= "tar_demandbaseqty";
	public static final String TAR_CONFIRMBASEQTY= "tar_confirmbaseqty";
	public static final String TAR_USEBASEQTY= "tar_usebaseqty";//  是否需要消耗库存
	public static final String TAR_BASEUNIT= "tar_baseunit";
	public static final String TAR_UNISSUEQTY= "tar_unissueqty";//需求未分配数量 剩余库存
	public static final String TAR_CANUSEBASEQTY= "tar_canusebaseqty";
	public static final String TAR_CONFIGDCODE= "tar_configdcode";
	public static final String TAR_TRACKNUMBER= "tar_tracknumber";
	public static final String TAR_PROJECT = "tar_project" ;  //目标单项目
	public static final String TAR_WBS= "tar_wbs";
	
	public static final String AUTOMATCH = "automatch" ; // 是否自动匹配
	// 分配
	public static final String ALLO_ENTRY= "allo_entry";
	public static final String ALLO_TARBILLNO= "allo_tarbillno";
	public static final String ALLO_TARENTRYSEQ= "allo_tarentryseq";
	public static final String ALLO_TARBILLID= "allo_tarbillid";
	public static final String ALLO_TARENTRYID= "allo_tarentryid";
	public static final String ALLO_TARORDERNO= "allo_tarorderno";
	public static final String ALLO_TARORDERSEQ= "allo_tarorderseq";
	public static final String ALLO_CONFIGDCODE= "allo_configdcode";
	public static final String ALLO_TRACKNUMBER= "allo_tracknumber";
	public static final String ALLO_PROJECT = "allo_project" ;
	public static final String ALLO_WBS= "allo_wbs";
	public static final String ALLO_SOUBILLNO= "allo_soubillno";
	public static final String ALLO_SOUENTRYSEQ= "allo_souentryseq";
	public static final String ALLO_MATERIALTYPE= "allo_materialtype";
	public static final String ALLO_MATERIAL= "allo_material";
	public static final String ALLO_MAINMATERIAL= "allo_mainmaterial";
	public static final String ALLO_BASEUNIT= "allo_baseunit";
	public static final String ALLO_ALLOBASEQTY= "allo_allobaseqty";
	public static final String ALLO_SOUBILLID= "allo_soubillid";
	public static final String ALLO_SOUENTRYID= "allo_souentryid";
	/**
	 * Two further id keys, separate from allo_soubillid, allo_souentryid, allo_tarbillid and
	 * allo_tarentryid above.
	 */
	public static final String ALLO_SOURCEID  = "allo_sourceid";  
	public static final String ALLO_TARGETID  = "allo_targetid";  
	//  匹配汇总
	public static final String ALLOCATION= "allocation";
	public static final String SUM_CONFIGUREDCODE= "sum_configuredcode";
	public static final String SUM_TRACENUMBER= "sum_tracenumber";
	public static final String SUM_PROJECT= "sum_project";
	public static final String SUM_WBS= "sum_wbs";
	
	/**
	 * The summary quantity keys use the baseqty form, like tar_usebaseqty and tar_confirmbaseqty
	 * on the target rows.
	 */
	public static final String SUM_BASEQTY= "sum_baseqty";
	public static final String SUM_USEBASEQTY= "sum_usebaseqty";
	public static final String SUM_CONFIRMBASEQTY= "sum_confirmbaseqty";
	public static final String SUM_MATERIAL= "sum_material";
	public static final String SUM_ENTRY= "sum_entry";
	// 下游单据
	public static final String PROORDERID= "proorderid";//  生产订单ID集合
	public static final String PROORDERENTRYID= "proorderentryid";//  生产订单分录集合
	/**
	 * Each downstream bill kind has two keys, one for bill ids and one for entry ids: one pair
	 * each for proorder, manuinbill and purinbill.
	 */
	public static final String MANUINBILLID= "manuinbillid";
	public static final String MANUINBILLENTRYID= "manuinbillentryid";
	public static final String PURINBILLID= "purinbillid";
	public static final String PURINBILLENTRYID= "purinbillentryid";
	public static final String DIRECTDELTSTATUS= "directdeltstatus";
	public static final String INDEAL = "indeal" ;  // 匹配是否完成
	
	
}
