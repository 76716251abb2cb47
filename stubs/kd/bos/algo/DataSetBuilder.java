/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface DataSetBuilder {
    default void append(Object[] row) { throw new UnsupportedOperationException("stand-in"); }
    default DataSet build() { throw new UnsupportedOperationException("stand-in"); }
}
