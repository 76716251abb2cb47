/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mservice.monitor;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ServiceInfoManger {
    public static ServiceInfoManger getInstance() { throw new UnsupportedOperationException("stand-in"); }
    public List<ServiceInfo> getServiceList() { throw new UnsupportedOperationException("stand-in"); }
}
