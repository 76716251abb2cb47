/*
 * Checks a collection for emptiness with the null case folded in, so callers make one test instead
 * of two.
 */
package kd.bd.mpdm.common.utils;

import java.util.Collection;

/**
 * 通用工具类
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * A null and an empty collection both count as null.
     */
    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
