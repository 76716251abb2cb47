/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class TypesContainer {
    public static Object getOrRegisterSingletonInstance(String className) { throw new UnsupportedOperationException("stand-in"); }
}
