/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.standin.StandIn;

/** One in-process cache per app name, holding values in serialized form. */
public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    static {
        StandIn.onReset(CACHES::clear);
    }

    public static IAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, a -> new IAppCache() {
            private final Map<String, byte[]> values = new ConcurrentHashMap<>();

            @Override
            public void put(String key, Object value) {
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, serialize(value));
                }
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                byte[] bytes = values.get(key);
                return bytes == null ? null : type.cast(deserialize(bytes));
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        });
    }

    private static byte[] serialize(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
