/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.unifiedthreadpool.tasktype;

public class TaskType {
    public TaskType(String name, Priority priority, ThreadLimitedModel model, int threadLimitedValue, int taskQueueMaxSize) {}
}
