/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    default boolean hasNext() { throw new UnsupportedOperationException("stand-in"); }
    default Row next() { throw new UnsupportedOperationException("stand-in"); }
    default Iterator<Row> iterator() { throw new UnsupportedOperationException("stand-in"); }
    default DataSet copy() { throw new UnsupportedOperationException("stand-in"); }
    default RowMeta getRowMeta() { throw new UnsupportedOperationException("stand-in"); }
    default DataSet top(int n) { throw new UnsupportedOperationException("stand-in"); }
    default void close() { throw new UnsupportedOperationException("stand-in"); }
}
