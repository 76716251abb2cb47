/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.utils;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class StringUtils {
    public static boolean isEmpty(String s) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean isNotEmpty(String s) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean isBlank(String s) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean isNotBlank(String s) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean equals(String a, String b) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean equalsIgnoreCase(String a, String b) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean isNumeric(String s) { throw new UnsupportedOperationException("stand-in"); }
    public static String join(Object[] parts, String separator) { throw new UnsupportedOperationException("stand-in"); }
    public static String[] split(String s, String separator) { throw new UnsupportedOperationException("stand-in"); }
    public static String strip(String s, String chars) { throw new UnsupportedOperationException("stand-in"); }
}
