package kd.bd.mpdm.common.service.endpoint;

import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;

/**
 * 负载均衡算法接口
 */
public interface IEndpointLoadBalance {

	/**
	 * 根据负载均衡算法返回负载的服务
	 * 
	 * @param serviceInfos 服务列表
	 * @return 具体负载的服务
	 */
	ServiceInfo select(List<ServiceInfo> serviceInfos);
}
