/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Object getOrRegisterSingletonInstance(String className) {
        return INSTANCES.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in: cannot create " + name, e);
            }
        });
    }
}
