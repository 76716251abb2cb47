/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Calls to other applications, dispatched in process to the handler registered in StandIn under
 * "dispatch:cloud/app/service", "endpoint:className", "openapi:url" or "event:eventNumber".
 * The host declares the service instances of ServiceInfoManger with addService; during an
 * endpoint call the handler reads the instance called through currentTarget().
 */
public final class Remote {

    private static final List<ServiceInfo> SERVICES = new ArrayList<>();
    private static final ThreadLocal<ServiceInfo> TARGET = new ThreadLocal<>();

    static {
        StandIn.onReset(() -> {
            synchronized (SERVICES) {
                SERVICES.clear();
            }
        });
    }

    private Remote() {
    }

    /** Host: declares a service instance. */
    public static ServiceInfo addService(String[] appIds, boolean gateway, String ip, int rpcPort) {
        ServiceInfo info = new ServiceInfo(appIds, gateway, ip, rpcPort);
        synchronized (SERVICES) {
            SERVICES.add(info);
        }
        return info;
    }

    public static List<ServiceInfo> services() {
        synchronized (SERVICES) {
            return new ArrayList<>(SERVICES);
        }
    }

    /** The instance the running endpoint call goes to (null outside an endpoint call). */
    public static ServiceInfo currentTarget() {
        return TARGET.get();
    }

    /** Calls the handler under key; no handler → IllegalStateException; checked failures are wrapped. */
    public static Object call(String key, String method, Object[] args) {
        StandIn.Handler handler = StandIn.handler(key);
        try {
            return handler.call(method, args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Like call, with currentTarget() = target during the call. */
    public static Object callAt(ServiceInfo target, String key, String method, Object[] args) {
        TARGET.set(target);
        try {
            return call(key, method, args);
        } finally {
            TARGET.remove();
        }
    }
}
