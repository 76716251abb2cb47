package kd.bd.mpdm.common.utils;

import kd.bos.formula.platform.api.IFormulaFunctions;

/**
 * 工序公式的自定义函数提供者，注册到公式解释器；类名用于去重，不可更改
 */
public class MPDMCustFormulaFuntions implements IFormulaFunctions {
}
