/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.context;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class KdtxRequestContext {
    public static KdtxRequestContext get() { throw new UnsupportedOperationException("stand-in"); }
    public String getXid() { throw new UnsupportedOperationException("stand-in"); }
}
