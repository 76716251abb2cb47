/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

public class ThreadPoolStrategyFactory {
    public static ThreadPoolStrategy create() { return new ThreadPoolStrategy(); }
}
