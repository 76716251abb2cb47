/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.permission.cache.helper;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class PermItemHelper {
    public static String getPermItemNameById(String permItemId) { throw new UnsupportedOperationException("stand-in"); }
}
