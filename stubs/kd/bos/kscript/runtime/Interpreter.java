/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kscript.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.formula.platform.api.IFormulaFunctions;

public class Interpreter {
    public Interpreter() {}
    public static List<IFormulaFunctions> publicFuncProviderList;
}
