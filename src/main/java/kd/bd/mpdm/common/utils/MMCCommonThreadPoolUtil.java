/*
 * Lazily builds and hands out one shared thread pool for region "mmc". getThreadExecutorService
 * creates it on the first call, with fixed thread counts and each TaskTypeEnum constant registered
 * as a task type, and returns that same instance on every later call.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.bos.unifiedthreadpool.api.ThreadPoolFactory;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategy;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategyFactory;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.TaskType;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

import org.apache.commons.collections4.CollectionUtils;

public class MMCCommonThreadPoolUtil {

    public static final String REGION = "mmc";

    public static final String THREADPOOLNAME = "mmc-threadpool";

    /**
     * volatile lets the double-checked lock in getThreadExecutorService publish a fully built pool
     * to other threads.
     */
    private static volatile ThreadExecutorService pool;

    private MMCCommonThreadPoolUtil() {
    }

    /**
     * 自定义任务类型枚举
     */
    public static enum TaskTypeEnum{
        /**
         * Task type "pmc-task": priority ONE, concurrency limited by NUMBER to 4, and a queue of
         * up to 1000 tasks.
         */
        PMC_TASK("pmc-task",Priority.ONE, ThreadLimitedModel.NUMBER,4,1000);
        /*** 任务类型名称*/
        private String taskTypeName;
        /*** 任务类型优先级*/
        private Priority priority;
        /*** 任务类型并发限制类型*/
        private ThreadLimitedModel limitedModel;
        /*** 并发限制值*/
        private int threadLimitedValuel;
        /*** 任务队列最大值*/
        int taskQueueMaxSize;

        TaskTypeEnum(String taskTypeName, Priority priority, ThreadLimitedModel limitedModel, int threadLimitedValuel, int taskQueueMaxSize) {
            this.taskTypeName = taskTypeName;
            this.priority = priority;
            this.limitedModel = limitedModel;
            this.threadLimitedValuel = threadLimitedValuel;
            this.taskQueueMaxSize = taskQueueMaxSize;
        }

        public String getTaskTypeName() {
            return taskTypeName;
        }

        /**
         * The setters change the single shared enum constant; values are read only when the pool
         * is first built, so changes made after that reach no registered task type.
         */
        public void setTaskTypeName(String taskTypeName) {
            this.taskTypeName = taskTypeName;
        }

        public Priority getPriority() {
            return priority;
        }

        public void setPriority(Priority priority) {
            this.priority = priority;
        }

        public ThreadLimitedModel getLimitedModel() {
            return limitedModel;
        }

        public void setLimitedModel(ThreadLimitedModel limitedModel) {
            this.limitedModel = limitedModel;
        }

        public int getThreadLimitedValuel() {
            return threadLimitedValuel;
        }

        public void setThreadLimitedValuel(int threadLimitedValuel) {
            this.threadLimitedValuel = threadLimitedValuel;
        }

        public int getTaskQueueMaxSize() {
            return taskQueueMaxSize;
        }

        public void setTaskQueueMaxSize(int taskQueueMaxSize) {
            this.taskQueueMaxSize = taskQueueMaxSize;
        }
    }

    public static ThreadExecutorService getThreadExecutorService() {
        // The unlocked check skips locking once the pool exists; the second check inside the lock
        // stops two threads that both saw null from each creating a pool.
        if (pool == null) {
            synchronized (MMCCommonThreadPoolUtil.class) {
                if (pool == null) {
                    ThreadPoolStrategy strategy = ThreadPoolStrategyFactory.create();
                    // 4 to 8 threads, 2 overflow threads, and setThreadIdeMinutes given 1.
                    strategy.setMinThreadNum(4)
                            .setMaxThreadNum(8)
                            .setOverflowThreadNum(2)
                            .setThreadIdeMinutes(1L);
                    List<TaskType> taskTypes = new ArrayList<>(TaskTypeEnum.values().length);
                    // Each enum constant is copied into a TaskType, so adding a constant registers
                    // another task type when the pool is built.
                    for (TaskTypeEnum taskType : TaskTypeEnum.values()) {
                        taskTypes.add(new TaskType(taskType.getTaskTypeName(),taskType.getPriority(),taskType.getLimitedModel(),taskType.getThreadLimitedValuel(),taskType.getTaskQueueMaxSize()));
                    }
                    if (CollectionUtils.isNotEmpty(taskTypes)) {
                        taskTypes.forEach(strategy::register);
                    }
                    pool = ThreadPoolFactory.create(REGION,THREADPOOLNAME,strategy);
                }
            }
        }
        return pool;
    }


}
