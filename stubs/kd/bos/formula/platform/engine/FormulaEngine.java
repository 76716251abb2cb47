/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.formula.platform.engine;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.kscript.runtime.Interpreter;
import kd.bos.standin.Formula;

/** Process formulas, evaluated by kd.bos.standin.Formula with the registered providers' functions. */
public class FormulaEngine {
    public static Object runFormula(String formula, Map<String, Object> variables) {
        return Formula.eval(formula, variables, new ArrayList<>(Interpreter.publicFuncProviderList));
    }
    public static Object runFormula(Interpreter interpreter, String formula, Map<String, Object> variables) { return runFormula(formula, variables); }
    public static void registerFunctions(IFormulaFunctions functions) { Interpreter.publicFuncProviderList.add(functions); }
}
