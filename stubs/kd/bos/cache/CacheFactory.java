/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.cache;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public abstract class CacheFactory {
    public static CacheFactory getCommonCacheFactory() { throw new UnsupportedOperationException("stand-in"); }
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) { throw new UnsupportedOperationException("stand-in"); }
}
