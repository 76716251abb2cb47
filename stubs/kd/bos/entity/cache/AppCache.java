/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.cache;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class AppCache {
    public static IAppCache get(String appName) { throw new UnsupportedOperationException("stand-in"); }
}
