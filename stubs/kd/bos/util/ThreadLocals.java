/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.util;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ThreadLocals {
    public static <T> ThreadLocal<T> create() { throw new UnsupportedOperationException("stand-in"); }
}
