/*
 * Names the load-balancing strategies; the factory keys its map on the constant's name, such as
 * RANDOM.
 */
package kd.bd.mpdm.common.service.endpoint;

/**
 * 服务负载常量
 */
public enum EndPointLoadBalanceCons {
    /**
     * 随机(随机负载算法)
     */
    RANDOM("random");
    private String name;

    EndPointLoadBalanceCons(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
