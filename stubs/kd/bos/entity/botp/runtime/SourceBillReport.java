/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp.runtime;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class SourceBillReport {
    public boolean isFullSuccess() { throw new UnsupportedOperationException("stand-in"); }
    public String getFailMessage() { throw new UnsupportedOperationException("stand-in"); }
}
