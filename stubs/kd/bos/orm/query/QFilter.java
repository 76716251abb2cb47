/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.orm.query;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class QFilter {
    public QFilter(String property, String cp, Object value) {}
    public QFilter and(QFilter other) { throw new UnsupportedOperationException("stand-in"); }
    public QFilter and(String property, String cp, Object value) { throw new UnsupportedOperationException("stand-in"); }
    public QFilter or(QFilter other) { throw new UnsupportedOperationException("stand-in"); }
    public QFilter[] toArray() { throw new UnsupportedOperationException("stand-in"); }
    public static QFilter isNotNull(String property) { throw new UnsupportedOperationException("stand-in"); }
    public String toString() { throw new UnsupportedOperationException("stand-in"); }
}
