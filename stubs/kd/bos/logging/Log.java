/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.logging;

public interface Log {
    void info(String message);
    void info(String format, Object... args);
    void warn(String message);
    void warn(String message, Throwable t);
    void warn(Throwable t);
    void warn(String format, Object... args);
    void error(String message);
    void error(String message, Throwable t);
    void error(Throwable t);
    void error(String format, Object... args);
    void debug(String format, Object... args);
    boolean isInfoEnabled();
}
