/*
 * Holds the argument array of one remote call together with an id taken from a shared atomic
 * counter when the task is built, so tasks built on different threads still get distinct ids.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 一次远程调用任务：调用参数及任务标识
 */
public class EndPointTask {

    /**
     * Process-wide counter, so task ids never collide within an invocation.
     */
    private static final AtomicLong TASK_ID_SEQ = new AtomicLong();

    private final Long taskId;

    /**
     * 调用参数，null表示以null参数调用一次
     */
    private final Object[] params;

    public EndPointTask(Object[] params) {
        // incrementAndGet gives the first task the id 1, so 0 is not handed out.
        this.taskId = TASK_ID_SEQ.incrementAndGet();
        this.params = params;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Object[] getParams() {
        return params;
    }
}
