/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.cache;

public interface DistributeSessionlessCache {
    /** Null when absent. */
    Object get(String key);

    /** Host side: how a registered remote service stores its results. */
    void put(String key, Object value);
}
