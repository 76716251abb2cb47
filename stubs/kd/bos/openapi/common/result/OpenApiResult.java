/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.openapi.common.result;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class OpenApiResult {
    public boolean isStatus() { throw new UnsupportedOperationException("stand-in"); }
    public String getMessage() { throw new UnsupportedOperationException("stand-in"); }
    public String getErrorCode() { throw new UnsupportedOperationException("stand-in"); }
    public Object getData() { throw new UnsupportedOperationException("stand-in"); }
}
