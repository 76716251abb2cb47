/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.algo;

import java.math.BigDecimal;

/** One row of a DataSet. The typed getters convert the value; an empty value gives null. */
public interface Row {
    Object get(String column);

    Object get(int index);

    default String getString(String column) {
        Object v = get(column);
        return v == null ? null : v.toString();
    }

    default Long getLong(String column) {
        BigDecimal v = getBigDecimal(column);
        return v == null ? null : v.longValue();
    }

    default Integer getInteger(String column) {
        BigDecimal v = getBigDecimal(column);
        return v == null ? null : v.intValue();
    }

    default BigDecimal getBigDecimal(String column) {
        Object v = get(column);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    default Boolean getBoolean(String column) {
        Object v = get(column);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }
}
