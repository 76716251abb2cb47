/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) { return JSON.parseObject(json, type); }
}
