/*
 * Creates the proxy that calls the IGenManftechByProgrameExt plugins registered under the
 * MPDM_GEN_MANFTECH_BY_PROGRAME_EXT extension point.
 */
package kd.bd.mpdm.common.poromanuftech.ext;

import kd.bos.extplugin.PluginProxy;

/**
 * 由工艺方案生成工序计划的扩展插件
 */
public class GenManftechByProgrameExtHelper {

    private GenManftechByProgrameExtHelper() {
    }

    public static PluginProxy<IGenManftechByProgrameExt> genExtPluginxy() {
        return PluginProxy.create(IGenManftechByProgrameExt.class, "MPDM_GEN_MANFTECH_BY_PROGRAME_EXT");
    }
}
