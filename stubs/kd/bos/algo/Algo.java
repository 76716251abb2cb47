/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public abstract class Algo {
    public static Algo create(String algoKey) { throw new UnsupportedOperationException("stand-in"); }
    public static AlgoContext newContext() { throw new UnsupportedOperationException("stand-in"); }
    public DataSet createDataSet(Input[] inputs) { throw new UnsupportedOperationException("stand-in"); }
    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) { throw new UnsupportedOperationException("stand-in"); }
    public DataSetBuilder createDataSetBuilder(RowMeta meta) { throw new UnsupportedOperationException("stand-in"); }
}
