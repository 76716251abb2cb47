/*
 * Checks the DataSetUtils helpers that collect the distinct values of one column, pass them in
 * batches to a creator that builds an Input, and join the created inputs into one DataSet. It also
 * covers helpers that widen a RowMeta and convert between DataSets and iterators. The creator
 * records every batch it receives in calls, so tests can assert how the values were deduplicated
 * and split.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.standin.RowSet;
import kd.bos.standin.StandIn;

class DataSetUtilsTest {
    private final List<Set<Object>> calls = new ArrayList<>();
    /**
     * Builds a one-column input named v with one row per value. Each batch is recorded as a set,
     * so only its members are compared and not their order.
     */
    private final Function<Collection<Object>, Input> creator = values -> {
        calls.add(new HashSet<>(values));
        List<Object[]> rows = new ArrayList<>();
        values.forEach(v -> rows.add(new Object[]{v}));
        return () -> new RowSet(new String[]{"v"}, rows);
    };

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    /**
     * Two-column source with a constant name column and a mat column holding the given values,
     * which is the column the batch helpers read.
     */
    private static DataSet column(Object... values) {
        List<Object[]> rows = new ArrayList<>();
        for (Object v : values) {
            rows.add(new Object[]{"x", v});
        }
        return new RowSet(new String[]{"name", "mat"}, rows);
    }

    @Test
    void e5BatchedInputsAndRowMeta() {
        DataSet source = column(1L, 1L, 2L, 3L);
        DataSet result = DataSetUtils.batchCreateByInput(source, "mat", creator);
        // The duplicate 1 is passed only once, so the creator sees a single batch of three values
        // and the result has three rows.
        assertEquals(List.of(Set.of(1L, 2L, 3L)), calls);
        assertEquals(3, count(result));
        assertEquals(4, count(source)); // source not consumed

        calls.clear();
        Object[] many = new Object[12000];
        for (int i = 0; i < many.length; i++) {
            many[i] = (long) i;
        }
        // 12000 distinct values are split into batches of at most 5000, giving batches of 5000,
        // 5000 and 2000 and therefore three inputs.
        assertEquals(3, DataSetUtils.getInputs(column(many), "mat", creator).length);
        assertEquals(List.of(5000, 5000, 2000), calls.stream().map(Set::size).toList());

        RowMeta src = new RowMeta(new Field[]{new Field("a", DataType.LongType), new Field("b", DataType.LongType),
                new Field("c", DataType.LongType)});
        // Added fields go after the three source fields, at indexes 3 and 4.
        RowMeta wide = DataSetUtils.newRowMeta(src, new Field("d", DataType.StringType), new Field("e", DataType.StringType));
        assertEquals(5, wide.getFieldCount());
        assertEquals(3, wide.getFieldIndex("d"));
        assertEquals(4, wide.getFieldIndex("e"));
    }

    @Test
    void predicateFormAndIterators() {
        calls.clear();
        // When the predicate rejects every row, the creator is never called and the result has no
        // columns at all.
        DataSet none = DataSetUtils.batchCreateByInput(column(1L, 2L), "mat", row -> false, creator);
        assertEquals(0, none.getRowMeta().getFieldCount());
        assertEquals(0, calls.size());
        // Only rows that pass the predicate contribute values, here mat 2 and 3, in a single
        // batch.
        DataSet some = DataSetUtils.batchCreateByInput(column(1L, 2L, 3L), "mat", row -> (Long) row.get(1) > 1, creator);
        assertEquals(List.of(Set.of(2L, 3L)), calls);
        assertEquals(2, count(some));

        RowMeta meta = column().getRowMeta();
        // Rows read out as an iterator and rebuilt with the source meta keep their values, and
        // wrapIterator yields each row as an Object array.
        DataSet copy = DataSetUtils.createByIterator(DataSetUtils.toIterator(column(7L)), meta);
        assertArrayEquals(new Object[]{"x", 7L}, DataSetUtils.wrapIterator(copy.iterator()).next());
    }

    /**
     * Iterates over a copy, so counting leaves the DataSet itself unread and it can still be
     * counted or read again.
     */
    private static int count(DataSet ds) {
        int n = 0;
        for (Object r : ds.copy()) {
            n++;
        }
        return n;
    }
}
