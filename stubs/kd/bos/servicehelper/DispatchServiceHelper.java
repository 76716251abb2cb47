/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper;

import kd.bos.standin.Remote;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Remote.call("dispatch:" + cloudId + "/" + appId + "/" + serviceName, methodName, args);
    }
}
