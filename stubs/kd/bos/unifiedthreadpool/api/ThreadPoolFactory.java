/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

import java.util.concurrent.ExecutorService;

import kd.bos.standin.Threads;

public class ThreadPoolFactory {
    /** A pool of the strategy's maximum number of threads. */
    public static ThreadExecutorService create(String region, String name, ThreadPoolStrategy strategy) {
        ExecutorService pool = Threads.pool(region + "-" + name, strategy.getMaxThreadNum());
        return (task, taskType, requestContext, operationContext) -> Threads.submit(pool, task, requestContext, operationContext);
    }
}
