/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.form.operate;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class MutexHelper {
    public static boolean require(String entityName, String pk, String operationKey, boolean isStrict, StringBuilder message) { throw new UnsupportedOperationException("stand-in"); }
    public static void release(String entityName, String operationKey, String pk) { throw new UnsupportedOperationException("stand-in"); }
}
