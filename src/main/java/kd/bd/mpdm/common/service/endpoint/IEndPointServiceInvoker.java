package kd.bd.mpdm.common.service.endpoint;

import java.util.List;

/**
 * 在应用微服务平台之间执行具体逻辑
 */
public interface IEndPointServiceInvoker {
    /**
     * 错误码
     */
    String ERROR_CODE = "EndPointServiceInvoker-Interrupted";

    /**
     * 微服务调用
     *
     * @param endPointInvocation 执行微服务所有的信息
     */
    List<EndPointInvokerResult> invoke(EndPointInvocation endPointInvocation);
}
