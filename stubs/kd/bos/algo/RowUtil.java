/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import kd.bos.algox.RowX;

public class RowUtil {
    /** The row's values in column order (a copy). */
    public static Object[] toArray(Row row) {
        return ((RowX) row).values().clone();
    }
}
