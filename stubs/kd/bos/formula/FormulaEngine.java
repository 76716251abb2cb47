/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.formula;

import java.util.Map;

import kd.bos.standin.Formula;

/** Excel-style formulas of field-mapping rules, evaluated by kd.bos.standin.Formula. */
public class FormulaEngine {
    public static String[] extractVariables(String formula) { return Formula.variables(formula); }
    public static Object execExcelFormula(String formula, Map<String, Object> values) { return Formula.eval(formula, values, null); }
}
