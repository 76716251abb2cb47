/*
 * Checks that MMCCommonThreadPoolUtil always returns the same ThreadExecutorService and that a
 * task run with the caller's RequestContext sees that context's user on the pool thread.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.standin.Session;
import kd.bos.standin.StandIn;
import kd.bos.unifiedthreadpool.api.ThreadExecutorService;

class MMCCommonThreadPoolUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    @Test
    void e6SharedPool() throws InterruptedException {
        ThreadExecutorService pool = MMCCommonThreadPoolUtil.getThreadExecutorService();
        assertSame(pool, MMCCommonThreadPoolUtil.getThreadExecutorService());
        // Sets user 42 in the calling thread's context, which is passed to execute below.
        Session.user(42L);
        CountDownLatch done = new CountDownLatch(1);
        AtomicLong user = new AtomicLong();
        pool.execute(() -> {
            user.set(RequestContext.get().getCurrUserId());
            done.countDown();
        }, MMCCommonThreadPoolUtil.TaskTypeEnum.PMC_TASK.getTaskTypeName(), RequestContext.get(), null);
        // Waits up to five seconds for the task; the AtomicLong carries the user id back from the
        // pool thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(42L, user.get());
    }
}
