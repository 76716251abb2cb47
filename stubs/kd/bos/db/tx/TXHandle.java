/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db.tx;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class TXHandle implements AutoCloseable {
    public void close() { throw new UnsupportedOperationException("stand-in"); }
}
