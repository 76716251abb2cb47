/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.logging;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface Log {
    default void info(String message) { throw new UnsupportedOperationException("stand-in"); }
    default void info(String format, Object... args) { throw new UnsupportedOperationException("stand-in"); }
    default void warn(String message) { throw new UnsupportedOperationException("stand-in"); }
    default void warn(String message, Throwable t) { throw new UnsupportedOperationException("stand-in"); }
    default void warn(Throwable t) { throw new UnsupportedOperationException("stand-in"); }
    default void warn(String format, Object... args) { throw new UnsupportedOperationException("stand-in"); }
    default void error(String message) { throw new UnsupportedOperationException("stand-in"); }
    default void error(String message, Throwable t) { throw new UnsupportedOperationException("stand-in"); }
    default void error(Throwable t) { throw new UnsupportedOperationException("stand-in"); }
    default void error(String format, Object... args) { throw new UnsupportedOperationException("stand-in"); }
    default void debug(String format, Object... args) { throw new UnsupportedOperationException("stand-in"); }
    default boolean isInfoEnabled() { throw new UnsupportedOperationException("stand-in"); }
}
