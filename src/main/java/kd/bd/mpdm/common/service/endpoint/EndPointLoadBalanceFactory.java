/*
 * Turns a strategy name into a shared load-balancer instance, falling back to random selection for
 * any unknown or null name.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

/**
 * 均衡负载工厂
 */
public class EndPointLoadBalanceFactory {
    /**
     * 负载均衡算法
     */
    private static Map<String, String> loadBalanceTypeMap = new HashMap<>(16);

    static {
        //随机
        loadBalanceTypeMap.put(EndPointLoadBalanceCons.RANDOM.name(), EndPointRandomLoadBalance.class.getName());
    }

    /**
     * 根据负载类型获取负载均衡实例
     */
    public static IEndpointLoadBalance getLoadBalance(String loadBalanceType) {
        // Keys are enum constant names, so "RANDOM" matches while "random" misses and still lands
        // on the default.
        String className = loadBalanceTypeMap.get(loadBalanceType);
        if (className == null) {
            //默认随机算法
            className = EndPointRandomLoadBalance.class.getName();
        }
        // Requested as a singleton from the platform type container, so one balancer object may
        // serve many worker threads at once.
        return (IEndpointLoadBalance) TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
