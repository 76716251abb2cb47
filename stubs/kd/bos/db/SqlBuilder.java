/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** SQL text with its parameters. */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder() {
    }

    public SqlBuilder append(String sql, Object... params) {
        this.sql.append(sql);
        if (params != null) {
            this.params.addAll(Arrays.asList(params));
        }
        return this;
    }

    /** Appends sqlPrefix + " in (?,…)" with the values as parameters; no values match nothing. */
    public SqlBuilder appendIn(String sqlPrefix, Object[] values) {
        return appendIn(sqlPrefix, Arrays.asList(values));
    }

    public SqlBuilder appendIn(String sqlPrefix, List<?> values) {
        sql.append(sqlPrefix).append(" in (").append(values.isEmpty() ? "NULL" : String.join(",", Collections.nCopies(values.size(), "?"))).append(')');
        params.addAll(values);
        return this;
    }

    String sql() {
        return sql.toString();
    }

    Object[] params() {
        return params.toArray();
    }
}
