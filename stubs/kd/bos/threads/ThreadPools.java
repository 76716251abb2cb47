/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.standin.Threads;

public class ThreadPools {
    /** Up to maxSize workers; a task runs with the submitter's request context. */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        // coreSize is ignored in this stub, whose pool holds up to maxSize threads (at least one),
        // unlike the platform's pool, which takes coreSize as its core size.
        ExecutorService pool = Threads.pool(name, maxSize);
        return task -> Threads.submit(pool, task, RequestContext.get(), OperationContext.get());
    }
}
