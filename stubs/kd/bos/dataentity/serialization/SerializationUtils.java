/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.serialization;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) { throw new UnsupportedOperationException("stand-in"); }
}
