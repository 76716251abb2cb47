/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.util;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class StringUtils {
    public static boolean isEmpty(String s) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean isNotEmpty(String s) { throw new UnsupportedOperationException("stand-in"); }
}
