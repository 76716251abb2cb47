/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.cache;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface IAppCache {
    default void put(String key, Object value) { throw new UnsupportedOperationException("stand-in"); }
    default <T> T get(String key, Class<T> type) { throw new UnsupportedOperationException("stand-in"); }
    default void remove(String key) { throw new UnsupportedOperationException("stand-in"); }
}
