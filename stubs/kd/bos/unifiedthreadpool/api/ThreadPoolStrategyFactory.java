/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ThreadPoolStrategyFactory {
    public static ThreadPoolStrategy create() { throw new UnsupportedOperationException("stand-in"); }
}
