/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);
    /** A copy of the value put, as a serializing cache gives; null when absent. */
    <T> T get(String key, Class<T> type);
    void remove(String key);
}
