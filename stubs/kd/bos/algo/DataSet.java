/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.Iterator;

/** A cursor over rows: reading it (next, for-each) consumes it. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    boolean hasNext();
    Row next();
    Iterator<Row> iterator();
    /** An independent cursor over the rows not read yet; reading it leaves this one as it is. */
    DataSet copy();
    RowMeta getRowMeta();
    DataSet top(int n);
    void close();
}
