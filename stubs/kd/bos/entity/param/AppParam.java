/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.param;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public class AppParam {
    public AppParam(String appId, Long orgId, Long unitId) {}
}
