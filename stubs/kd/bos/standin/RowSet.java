/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;

/** The stand-in's DataSet: a cursor over rows held in memory. Reading it consumes it. */
public class RowSet implements DataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    /** Columns named as selected; each row holds the values in column order. */
    public RowSet(String[] columns, List<Object[]> rows) {
        this(meta(columns, rows), rows);
    }

    public RowSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    /** Each column's type follows its first non-null value (text when there is none). */
    private static RowMeta meta(String[] columns, List<Object[]> rows) {
        Field[] fields = new Field[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Object v = null;
            for (int r = 0; r < rows.size() && v == null; r++) {
                v = rows.get(r)[i];
            }
            fields[i] = new Field(columns[i], v instanceof Long ? DataType.LongType : v instanceof Integer ? DataType.IntegerType
                    : v instanceof BigDecimal ? DataType.BigDecimalType : v instanceof Boolean ? DataType.BooleanType
                    : v instanceof Date ? DataType.DateType : DataType.StringType);
        }
        return new RowMeta(fields);
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Line(rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet copy() {
        return top(rows.size());
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public DataSet top(int n) {
        return new RowSet(meta, new ArrayList<>(rows.subList(pos, Math.min(rows.size(), pos + Math.max(n, 0)))));
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    private final class Line implements Row, RowX {
        private final Object[] values;

        Line(Object[] values) {
            this.values = values;
        }

        @Override
        public Object get(String column) {
            return values[meta.getFieldIndex(column)];
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public Object[] values() {
            return values;
        }
    }
}
