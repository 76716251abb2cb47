/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.util;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean isNotEmpty(Collection<?> c) { throw new UnsupportedOperationException("stand-in"); }
}
