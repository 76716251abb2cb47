/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.logging;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class LogFactory {
    public static Log getLog(Class<?> type) { throw new UnsupportedOperationException("stand-in"); }
    public static Log getLog(String name) { throw new UnsupportedOperationException("stand-in"); }
}
