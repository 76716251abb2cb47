/*
 * Maps application names to id strings; these fields are static but not final, so they are read at
 * run time rather than copied into callers.
 */
package kd.bd.mpdm.common.consts;

import kd.bos.consts.PermItemConst;

/**
 * <p>
 * <b>App IDConsts</b>
 */
public class MmcAppIdConst implements PermItemConst{

    //应用id
    public static String APP_IM = "=9Q86DR2P+Q";
    public static String APP_MPDM = "0LLHT82=SREB";
    public static String APP_POM = "064+TL0DU6T9";
    public static String APP_SFC = "0MBBHXN52LR4";
    public static String APP_PROP = "4+6BUQ6OXI8F";
    public static String APP_OM = "1/OY+A2+47UY";
    public static String APP_FMM = "064+L=UVGI9P";
}
