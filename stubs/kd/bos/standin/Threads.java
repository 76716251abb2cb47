/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * Worker pools of daemon threads. A task runs with the request and operation context it was
 * given as current; its failure is logged. The host can wait until every task has ended. */
package kd.bos.standin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.logging.LogFactory;

public final class Threads {

    private static final Object LOCK = new Object();
    private static int pending;

    private Threads() {
    }

    /** Waits until no submitted task is queued or running; false when the time ran out. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (LOCK) {
            while (pending > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                LOCK.wait(left);
            }
            return true;
        }
    }

    // ---- used by the stand-in's own classes ----

    public static ExecutorService pool(String name, int threads) {
        AtomicInteger seq = new AtomicInteger();
        int n = Math.max(1, threads);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(n, n, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static void submit(ExecutorService pool, Runnable task, RequestContext requestContext, OperationContext operationContext) {
        synchronized (LOCK) {
            pending++;
        }
        pool.execute(() -> {
            RequestContext.set(requestContext);
            OperationContext.set(operationContext);
            try {
                task.run();
            } catch (Throwable e) {
                LogFactory.getLog(Threads.class).error("stand-in: task failed", e);
            } finally {
                RequestContext.set(null);
                OperationContext.set(null);
                synchronized (LOCK) {
                    pending--;
                    LOCK.notifyAll();
                }
            }
        });
    }
}
