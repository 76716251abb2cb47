/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

/** Value conversions and comparison shared by the data objects, the filters and the queries. */
public final class Values {
    private Values() {
    }

    public static Long toLong(Object v) {
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        BigDecimal d = toDecimal(v);
        return d == null ? null : d.longValue();
    }

    public static Integer toInt(Object v) {
        Long l = toLong(v);
        return l == null ? null : l.intValue();
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof DynamicObject || v instanceof Boolean) {
            Long l = toLong(v);
            return l == null ? null : BigDecimal.valueOf(l);
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = toText(v).trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public static Boolean toBool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = toText(v).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** Text of a value: a reference gives its pk, a decimal its plain form, a locale value its text. */
    public static String toText(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return toText(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) v).getLocaleValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v.toString();
    }

    private static boolean isNumeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (!(v instanceof String)) {
            return false;
        }
        try {
            new BigDecimal(((String) v).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Compares two values: numbers numerically (also numeric text against a number), flags as flags,
     * dates as dates, anything else as text. A reference stands for its pk. Null sorts first.
     */
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if ((a instanceof Number || b instanceof Number) && isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return toText(a).compareTo(toText(b));
    }

    /** The items of a Collection or an array (of objects or primitives); any other value as one item. */
    public static List<Object> items(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        List<Object> list = new ArrayList<>();
        if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }
}
