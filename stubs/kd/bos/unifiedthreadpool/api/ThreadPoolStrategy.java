/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.api;

import kd.bos.unifiedthreadpool.tasktype.TaskType;

/** Only the maximum number of threads shapes the stand-in's pool. */
public class ThreadPoolStrategy {
    private int maxThreadNum;

    public ThreadPoolStrategy setMinThreadNum(int n) { return this; }
    public ThreadPoolStrategy setMaxThreadNum(int n) { maxThreadNum = n; return this; }
    public ThreadPoolStrategy setOverflowThreadNum(int n) { return this; }
    public ThreadPoolStrategy setThreadIdeMinutes(long minutes) { return this; }
    public ThreadPoolStrategy register(TaskType type) { return this; }

    int getMaxThreadNum() { return maxThreadNum; }
}
