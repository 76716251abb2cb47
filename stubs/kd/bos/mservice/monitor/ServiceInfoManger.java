/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mservice.monitor;

import java.util.List;
import kd.bos.standin.Remote;

public class ServiceInfoManger {
    private static final ServiceInfoManger INSTANCE = new ServiceInfoManger();

    public static ServiceInfoManger getInstance() { return INSTANCE; }
    /** The instances the host declared with Remote.addService. */
    public List<ServiceInfo> getServiceList() { return Remote.services(); }
}
