/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db.tx;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class TX {
    public static TXHandle required() { throw new UnsupportedOperationException("stand-in"); }
    public static TXHandle notSupported() { throw new UnsupportedOperationException("stand-in"); }
}
