/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.threads;

public interface ThreadPool {
    void execute(Runnable task);
}
