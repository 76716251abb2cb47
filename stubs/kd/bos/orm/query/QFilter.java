/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.query;

import java.util.*;
import java.util.regex.Pattern;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * A filter evaluated in memory. A path reaching several entry rows matches when any row matches;
 * and/or are applied left to right, each joined filter as one group: (A and B) or (C and D).
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        joined.add(new Object[] {"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) { return and(new QFilter(property, cp, value)); }

    public QFilter or(QFilter other) {
        joined.add(new Object[] {"or", other});
        return this;
    }

    public QFilter[] toArray() { return new QFilter[] {this}; }

    public static QFilter isNotNull(String property) { return new QFilter(property, "is not null", null); }

    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + Values.items(value)));
        for (Object[] j : joined) {
            text.append(' ').append(j[0]).append(" (").append(j[1]).append(')');
        }
        return text.toString();
    }

    /** Stand-in side: whether the head (with entries bound to rows, for flattened queries) matches. */
    public boolean matches(DynamicObject head, Map<String, DynamicObject> bound) {
        boolean result = test(head, bound);
        for (Object[] j : joined) {
            boolean other = ((QFilter) j[1]).matches(head, bound);
            result = "and".equals(j[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean test(DynamicObject head, Map<String, DynamicObject> bound) {
        List<Object> found = property.matches("\\d+") ? Collections.singletonList(property) : Store.values(head, property, bound);
        for (Object v : found) {
            if (check(v)) {
                return true;
            }
        }
        return false;
    }

    /** A missing value (empty entry, empty reference on the way) matches nothing but "is null", as in SQL. */
    private boolean check(Object v) {
        if (v == null) {
            return "is null".equals(cp);
        }
        switch (cp) {
            case "=":
            case "==":
                return Values.compare(v, value) == 0;
            case "!=":
            case "<>":
                return Values.compare(v, value) != 0;
            case ">":
                return Values.compare(v, value) > 0;
            case ">=":
                return Values.compare(v, value) >= 0;
            case "<":
                return Values.compare(v, value) < 0;
            case "<=":
                return Values.compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return like(v);
            case "not like":
                return !like(v);
            case "is not null":
                return true;
            case "is null":
                return false;
            default:
                throw new IllegalArgumentException("stand-in: operator " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object item : Values.items(value)) {
            if (Values.compare(v, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object v) {
        StringBuilder regex = new StringBuilder();
        for (char c : Values.toText(value).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Values.toText(v).matches(regex.toString());
    }
}
