/*
 * Reads one manufacturing system parameter and turns it into a flag for advanced BOM replacement.
 */
package kd.bd.mpdm.common.bombasedata;

import kd.bd.mpdm.common.utils.ManuSysParameterUtil;

/**
 * BOM 替代相关工具
 */
public class ReplaceUpdateBomUtils {

    /**
     * 是否启用高级替代：制造系统参数 mmcconfig 的 bom_enableAdvanceReplace，默认不启用。
     */
    public static boolean isAdvanceRep() {
        // Boolean.parseBoolean gives true only for a case-insensitive "true", so any other stored
        // text reads as false.
        return Boolean.parseBoolean(
            ManuSysParameterUtil.getParamCacheVal("mmcconfig", "bom_enableAdvanceReplace", "false"));
    }
}
