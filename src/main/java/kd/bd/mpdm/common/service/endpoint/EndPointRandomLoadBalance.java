/*
 * Picks one candidate instance uniformly at random.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.security.SecureRandom;
import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;

/**
 * 随机负载均衡
 */
public class EndPointRandomLoadBalance implements IEndpointLoadBalance {

    private final SecureRandom secureRandom = new SecureRandom();

    @Override
    public ServiceInfo select(List<ServiceInfo> serviceInfos) {
        if (serviceInfos != null) {
            // nextInt(size) gives an index from 0 to size-1; an empty list would throw, which is
            // why callers check for one first.
            return serviceInfos.get(secureRandom.nextInt(serviceInfos.size()));
        }
        return null;
    }
}
