package kd.bd.mpdm.common.constants;

/**
 * <p>
 * 缺料处理单据常量
 * </p>
 */
public class ShortageHandleTplConst {

}
