/*
 * Skeleton for sending one remote method call per task to microservice instances. invoke first
 * finds the candidate instances for the invocation's app id, then gets a load balancer from the
 * factory, then hands both to the subclass's doInvoke. Helper methods let subclasses reject an
 * empty instance list, map each task id to its position, and make the actual call to one instance
 * by IP and RPC port.
 */
package kd.bd.mpdm.common.service.endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.mservice.endpoint.EndPointDispatchServiceHelper;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.mservice.monitor.ServiceInfoManger;

/**
 * 抽象的EndPoint调用服务
 */
public abstract class AbstractEndPointInvoker implements IEndPointServiceInvoker {

    /**
     * Instances are looked up again on every invoke, and a null or unknown load-balance name still
     * yields the random balancer.
     */
    @Override
    public List<EndPointInvokerResult> invoke(EndPointInvocation endPointInvocation) {
        //微服务信息
        List<ServiceInfo> serviceInfos = list(endPointInvocation);
        // 负载均衡
        IEndpointLoadBalance loadBalance = EndPointLoadBalanceFactory.getLoadBalance(endPointInvocation.getLoadBalance());
        // 执行逻辑
        return doInvoke(serviceInfos, loadBalance, endPointInvocation);
    }

    protected abstract List<EndPointInvokerResult> doInvoke(List<ServiceInfo> serviceInfos,
                                                            IEndpointLoadBalance loadBalance,
                                                            EndPointInvocation endPointInvocation);

    /**
     * 获取服务实例
     */
    protected List<ServiceInfo> list(EndPointInvocation endPointInvocation) {
        // Subclasses may override this to narrow or replace the candidate set; the default selects
        // by app id only.
        return getMserviceInfos(endPointInvocation.getAppId());
    }

    /**
     * 获取微服务信息
     */
    private List<ServiceInfo> getMserviceInfos(String appId) {
        // Without app splitting, every non-gateway instance is a candidate whatever the app id;
        // with splitting, only instances that declare the app id qualify.
        if (!Instance.isAppSplit()) {
            return getNoSplitServiceInfo();
        }
        return getSplitServiceInfos(appId);
    }

    /**
     * 获取拆分环境下的ServiceInfo列表
     */
    private List<ServiceInfo> getSplitServiceInfos(String appId) {
        List<ServiceInfo> serviceInfos = ServiceInfoManger.getInstance().getServiceList();
        // Builds an index from each declared app id to the instances that host it, so an instance
        // listing two app ids lands in both lists; instances with no app ids are skipped.
        Map<String, List<ServiceInfo>> appId2serviceInfoListMap = new HashMap<>(serviceInfos.size());
        for (ServiceInfo serviceInfo : serviceInfos) {
            String[] appids = serviceInfo.getAppIds();
            if (appids != null) {
                for (String appid : appids) {
                    appId2serviceInfoListMap.computeIfAbsent(appid, k -> new ArrayList<>()).add(serviceInfo);
                }
            }
        }
        // Yields null rather than an empty list when no instance declares the app id;
        // checkServiceInfo treats both cases the same way.
        return appId2serviceInfoListMap.get(appId);
    }

    /**
     * 获取非拆分环境下的ServiceInfo
     */
    private List<ServiceInfo> getNoSplitServiceInfo() {
        List<ServiceInfo> serviceInfos = ServiceInfoManger.getInstance().getServiceList();
        return serviceInfos.stream().filter(serviceInfo -> !serviceInfo.isGateWay()).collect(Collectors.toList());
    }

    /**
     * 检查服务信息
     */
    protected void checkServiceInfo(List<ServiceInfo> serviceInfos, EndPointInvocation endPointInvocation) {
        // Null and empty both fail here, so doInvoke implementations can call select without
        // guarding against an empty list.
        if (serviceInfos != null && !serviceInfos.isEmpty()) {
            return;
        }
        throw new KDBizException(String.format(ResManager.loadKDString("没有找到“%1$s”服务,请检查服务状态", "AsynEndPointServiceInvoker_0", "bd-mpdm-common",
                        new Object[0]), endPointInvocation.getAppId()));
    }

    /**
     * 获取TaskId对应的顺序索引
     */
    protected Map<Long, Integer> getTaskOrderIndex(List<EndPointTask> endPointTasks) {
        // Maps each task id to its list position, e.g. tasks with ids 7, 3, 9 give {7→0, 3→1,
        // 9→2}; a repeated id keeps only its last position.
        Map<Long, Integer> taskOrderIndex = new HashMap<>(endPointTasks.size());
        int index = 0;
        for (EndPointTask endPointTask : endPointTasks) {
            taskOrderIndex.put(endPointTask.getTaskId(), index++);
        }
        return taskOrderIndex;
    }

    /**
     * 远程调用
     *
     * @param serviceInfo 服务信息
     * @param className   接口
     * @param methodName  方法
     * @param args        参数
     */
    protected Object endPointInvoke(ServiceInfo serviceInfo, String className, String methodName, Object[] args) {
        // Targets one specific instance by address, so the caller's load-balancing choice decides
        // which host runs the call.
        return EndPointDispatchServiceHelper.invokeWithIpPort(serviceInfo.getIp(), serviceInfo.getRpcPort(),
                className, methodName, args);
    }
}
