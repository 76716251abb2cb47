/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.standin.RowSet;

/** In-memory engine; the key is only a label. */
public abstract class Algo {
    public static Algo create(String algoKey) {
        return new Algo() {
        };
    }

    public static AlgoContext newContext() {
        return new AlgoContext() {
        };
    }

    /** The union of the inputs' rows, with the first input's columns. */
    public DataSet createDataSet(Input[] inputs) {
        RowMeta meta = null;
        List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            try (DataSet ds = input.dataSet()) {
                meta = meta == null ? ds.getRowMeta() : meta;
                ds.forEach(row -> rows.add(RowUtil.toArray(row)));
            }
        }
        return new RowSet(meta == null ? new RowMeta(new Field[0]) : meta, rows);
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
        List<Object[]> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return new RowSet(meta, list);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        List<Object[]> rows = new ArrayList<>();
        return new DataSetBuilder() {
            @Override
            public void append(Object[] row) {
                rows.add(row);
            }

            @Override
            public DataSet build() {
                return new RowSet(meta, new ArrayList<>(rows));
            }
        };
    }
}
