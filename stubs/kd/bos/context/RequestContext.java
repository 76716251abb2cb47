/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.context;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class RequestContext {
    public static RequestContext get() { throw new UnsupportedOperationException("stand-in"); }
    public long getCurrUserId() { throw new UnsupportedOperationException("stand-in"); }
    public long getOrgId() { throw new UnsupportedOperationException("stand-in"); }
    public String getTraceId() { throw new UnsupportedOperationException("stand-in"); }
}
