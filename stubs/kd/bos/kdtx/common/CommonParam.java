/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.kdtx.common;

import java.util.HashMap;
import java.util.Map;

public class CommonParam implements Param {
    private final Map<String, Object> values = new HashMap<>();

    public CommonParam() {}
    public void put(String key, Object value) { values.put(key, value); }
    public Object get(String key) { return values.get(key); }
}
