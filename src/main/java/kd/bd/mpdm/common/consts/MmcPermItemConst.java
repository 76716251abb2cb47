package kd.bd.mpdm.common.consts;

import kd.bos.consts.PermItemConst;

/**
 * <p>
 * <b>功能权限id</b>
 */
public class MmcPermItemConst implements PermItemConst{
    //倒冲
    public static String ITEM_BACK_FLUSH = "14+CWUFOKFV4";
    //取消倒冲
    public static String ITEM_UN_BACK_FLUSH= "14+CYGHJI37K";
    // 改变调整手工干预
    public static String ITEM_UPDATE_BACK_FLUSH= "2QV2//ESG37R";
    //设为默认供应
    public static String ITEM_SET_DEFAULT= "398/=IMKYN7T";
    //将需求传递至供应
    public static String ITEM_MRP_CPS= "4VXM2AG253ML";
    //计划确认
    public static String ITEM_PLAN_CONFIRM= "1UHAK0NG0LKB";
    //修改下游引入时间
    public static String ITEM_MOD_TRANSMIT_TIME= "1L8T1C7+B+H=";
    //修改关闭时间
    public static String ITEM_MOD_CLOSE_TIME= "1L8T2ZCZG35E";
    //修改领料单日期-POM
    public static String ITEM_MOD_BOOK_DATE_POM= "2C4T9JC+7952";
    //修改领料单日期-OM
    public static String ITEM_MOD_BOOK_DATE_OM= "2C4TDG3F+IVT";
    //生成
    public static String ITEM_GENERATE= "13X65LZQ=RM/";
}
