/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kscript.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.standin.StandIn;

public class Interpreter {
    public Interpreter() {}
    /** The function providers of process formulas (FormulaEngine.registerFunctions appends). */
    public static List<IFormulaFunctions> publicFuncProviderList = new ArrayList<>();

    static {
        StandIn.onReset(() -> publicFuncProviderList.clear());
    }
}
