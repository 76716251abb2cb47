/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public interface ThreadExecutorService {
    default void execute(Runnable task, String taskType, RequestContext requestContext, OperationContext operationContext) { throw new UnsupportedOperationException("stand-in"); }
}
