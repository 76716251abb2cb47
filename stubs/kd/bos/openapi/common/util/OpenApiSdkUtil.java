/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.openapi.common.util;

import java.util.Map;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.standin.Remote;

public class OpenApiSdkUtil {
    /** The handler "openapi:" + url, called with (url, {body}); answers its OpenApiResult. */
    public static OpenApiResult invoke(String url, Map<String, Object> body) {
        return (OpenApiResult) Remote.call("openapi:" + url, url, new Object[]{body});
    }
}
