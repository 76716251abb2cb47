/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.unifiedthreadpool.tasktype.TaskType;

public class ThreadPoolStrategy {
    public ThreadPoolStrategy setMinThreadNum(int n) { throw new UnsupportedOperationException("stand-in"); }
    public ThreadPoolStrategy setMaxThreadNum(int n) { throw new UnsupportedOperationException("stand-in"); }
    public ThreadPoolStrategy setOverflowThreadNum(int n) { throw new UnsupportedOperationException("stand-in"); }
    public ThreadPoolStrategy setThreadIdeMinutes(long minutes) { throw new UnsupportedOperationException("stand-in"); }
    public ThreadPoolStrategy register(TaskType type) { throw new UnsupportedOperationException("stand-in"); }
}
