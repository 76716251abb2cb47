/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algox;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface RowX {
    default Object[] values() { throw new UnsupportedOperationException("stand-in"); }
}
