/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.function;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class FunctionTypes {
    public static FunctionTypes getCommonFuncs() { throw new UnsupportedOperationException("stand-in"); }
    public Collection<FunctionType> getFunctionTypes() { throw new UnsupportedOperationException("stand-in"); }
    public static String serializeToXML(FunctionTypes types) { throw new UnsupportedOperationException("stand-in"); }
}
