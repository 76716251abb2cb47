/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.openapi.common.util;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.openapi.common.result.OpenApiResult;

public class OpenApiSdkUtil {
    public static OpenApiResult invoke(String url, Map<String, Object> body) { throw new UnsupportedOperationException("stand-in"); }
}
