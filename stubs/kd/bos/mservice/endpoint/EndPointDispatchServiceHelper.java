/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mservice.endpoint;

import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.standin.Remote;

public class EndPointDispatchServiceHelper {
    /** The handler "endpoint:" + className, called with (methodName, args); Remote.currentTarget() is the instance at ip:port. */
    public static Object invokeWithIpPort(String ip, int port, String className, String methodName, Object[] args) {
        ServiceInfo target = Remote.services().stream()
                .filter(s -> s.getIp().equals(ip) && s.getRpcPort() == port).findFirst()
                .orElseThrow(() -> new IllegalStateException("stand-in: no service instance at " + ip + ":" + port));
        return Remote.callAt(target, "endpoint:" + className, methodName, args);
    }
}
