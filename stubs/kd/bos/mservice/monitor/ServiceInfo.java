/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.mservice.monitor;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class ServiceInfo {
    public String[] getAppIds() { throw new UnsupportedOperationException("stand-in"); }
    public boolean isGateWay() { throw new UnsupportedOperationException("stand-in"); }
    public String getIp() { throw new UnsupportedOperationException("stand-in"); }
    public int getRpcPort() { throw new UnsupportedOperationException("stand-in"); }
}
