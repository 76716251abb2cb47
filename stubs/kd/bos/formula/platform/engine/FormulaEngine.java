/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.formula.platform.engine;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.kscript.runtime.Interpreter;

public class FormulaEngine {
    public static Object runFormula(String formula, Map<String, Object> variables) { throw new UnsupportedOperationException("stand-in"); }
    public static Object runFormula(Interpreter interpreter, String formula, Map<String, Object> variables) { throw new UnsupportedOperationException("stand-in"); }
    public static void registerFunctions(IFormulaFunctions functions) { throw new UnsupportedOperationException("stand-in"); }
}
