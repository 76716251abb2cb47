/*
 * Entry point for running one remote method per parameter array concurrently across an app's
 * instances, getting results back in input order.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.util.List;

/**
 * 高性能微服务调用帮助类
 */
public class HighPerformanceInvokeHelper {

    /**
     * 批量任务并发远程调用方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param taskParams 任务参数
     */
    public static List<EndPointInvokerResult> batchTaskSyncDistributeInvoker(String appId, String className,
                                                                             String methodName, List<Object[]> taskParams) {
        // A new invoker is built on each call, but its thread pool is static, so only the first
        // construction creates the pool.
        return new EndPointDistributeSyncServiceInvoker()
                .invoke(new EndPointInvocation(appId, className, methodName, taskParams));
    }
}
