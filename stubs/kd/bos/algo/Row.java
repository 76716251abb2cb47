/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface Row {
    default Object get(String column) { throw new UnsupportedOperationException("stand-in"); }
    default Object get(int index) { throw new UnsupportedOperationException("stand-in"); }
    default String getString(String column) { throw new UnsupportedOperationException("stand-in"); }
    default Long getLong(String column) { throw new UnsupportedOperationException("stand-in"); }
    default Integer getInteger(String column) { throw new UnsupportedOperationException("stand-in"); }
    default BigDecimal getBigDecimal(String column) { throw new UnsupportedOperationException("stand-in"); }
    default Boolean getBoolean(String column) { throw new UnsupportedOperationException("stand-in"); }
}
