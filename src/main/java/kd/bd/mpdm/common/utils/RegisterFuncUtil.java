/*
 * Registers formula function providers with the formula engine without adding a second provider of
 * the same class, and can remove repeated providers from the interpreter's shared public provider
 * list. getInterpreter builds at most one interpreter per thread-cache scope, and it registers the
 * module's custom function provider through registerFunc before creating that interpreter.
 */
package kd.bd.mpdm.common.utils;

import java.util.List;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.kscript.runtime.Interpreter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 公式函数引擎工具类
 **/
public class RegisterFuncUtil {
    private static Log logger = LogFactory.getLog(RegisterFuncUtil.class);

    /***
     * 向公式引擎注册公式函数，防重复
     * @param fc
     */
    public static void registerFunc(IFormulaFunctions fc) {
        // Providers count as duplicates when their class names match ignoring case. A second
        // instance of a class that is already listed is therefore skipped and not registered
        // again.
        List<IFormulaFunctions> pcFuncLst = Interpreter.publicFuncProviderList;
        String fcName = fc.getClass().getName();
        Boolean isExistFn = Boolean.FALSE;
        for (IFormulaFunctions pcFunc : pcFuncLst) {
            String className = pcFunc.getClass().getName();
            if (StringUtils.equalsIgnoreCase(fcName, className)) {
                isExistFn = Boolean.TRUE;
                break;
            }
        }
        if (!isExistFn) {
            FormulaEngine.registerFunctions(fc);
        }
    }

    /**
     * 去除重复的函数
     */
    public static void dupRemoveFunc() {
        List<IFormulaFunctions> pcFuncLst = Interpreter.publicFuncProviderList;
        if(pcFuncLst != null && pcFuncLst.size() > 0) {
            try {
                // For each provider i, the inner loop walks the later entries from the end back
                // toward i. Removing index j then never shifts an index that is still to be
                // visited. Later entries with the same class name, and null entries (empty name),
                // are removed, so the first occurrence is the one kept.
                for(int i=0;i<pcFuncLst.size();i++){
                    IFormulaFunctions pcFuncI = pcFuncLst.get(i);
                    String classNameI = pcFuncI.getClass().getName();
                    for(int j=pcFuncLst.size()-1;j>i;j--){
                        IFormulaFunctions pcFuncJ = pcFuncLst.get(j);
                        String classNameJ = (pcFuncJ != null) ? pcFuncJ.getClass().getName() : "";
                        if(StringUtils.equalsIgnoreCase(classNameJ,classNameI) || StringUtils.isEmpty(classNameJ)) {
                            pcFuncLst.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the pass and is only logged as a warning. Removals made
                // before the exception stay in the shared list.
                logger.warn(e);
            }
        }
    }

    /**
     * 获取公式函数通用解释器
     * @return Interpreter
     */
    public static Interpreter getInterpreter() {
        // 一个请求中复用rule实例
        String cacheKey = "RegisterFuncUtil_getInterpreter_interpreter";
        Interpreter interpreter = (Interpreter) ThreadCache.get(cacheKey);
        // On a cache miss the custom functions are registered first and the interpreter is built
        // afterwards. That interpreter is then stored, so later calls in the same thread-cache
        // scope return it without registering again.
        if(interpreter == null) {
            // 注册自定义公式函数
            MPDMCustFormulaFuntions custFormulaFuntions = new MPDMCustFormulaFuntions();
            registerFunc(custFormulaFuntions);

            interpreter = new Interpreter();

            ThreadCache.put(cacheKey,interpreter);
        }

        return interpreter;
    }
}
