/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.db;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class DBRoute {
    public DBRoute(String routeKey) {}
    public static DBRoute of(String routeKey) { throw new UnsupportedOperationException("stand-in"); }
    public static DBRoute base;
}
