/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.standin.StandIn;

public abstract class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory() {
    };
    private static final Map<String, DistributeSessionlessCache> REGIONS = new ConcurrentHashMap<>();

    static {
        StandIn.onReset(REGIONS::clear);
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** One in-process cache per region name. */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        // Values live only in this process's map, one per region, unlike the platform's
        // distributed sessionless cache, whose entries are shared across server nodes.
        return REGIONS.computeIfAbsent(region, r -> new DistributeSessionlessCache() {
            private final Map<String, Object> values = new ConcurrentHashMap<>();

            @Override
            public Object get(String key) {
                return values.get(key);
            }

            @Override
            public void put(String key, Object value) {
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, value);
                }
            }
        });
    }
}
