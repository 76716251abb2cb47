/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public interface ThreadExecutorService {
    /** Runs task on a worker thread with the given contexts current. */
    void execute(Runnable task, String taskType, RequestContext requestContext, OperationContext operationContext);
}
