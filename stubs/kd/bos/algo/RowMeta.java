/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class RowMeta {
    public RowMeta(Field[] fields) {}
    public Field[] getFields() { throw new UnsupportedOperationException("stand-in"); }
    public int getFieldCount() { throw new UnsupportedOperationException("stand-in"); }
    public int getFieldIndex(String name) { throw new UnsupportedOperationException("stand-in"); }
}
