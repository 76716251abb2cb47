/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class SqlBuilder {
    public SqlBuilder() {}
    public SqlBuilder append(String sql, Object... params) { throw new UnsupportedOperationException("stand-in"); }
    public SqlBuilder appendIn(String sqlPrefix, Object[] values) { throw new UnsupportedOperationException("stand-in"); }
    public SqlBuilder appendIn(String sqlPrefix, List<?> values) { throw new UnsupportedOperationException("stand-in"); }
}
