/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.formula;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class FormulaEngine {
    public static String[] extractVariables(String formula) { throw new UnsupportedOperationException("stand-in"); }
    public static Object execExcelFormula(String formula, Map<String, Object> values) { throw new UnsupportedOperationException("stand-in"); }
}
