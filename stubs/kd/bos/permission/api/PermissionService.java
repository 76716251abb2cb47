/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.permission.api;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;

public interface PermissionService {
    default HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityName, String permItemId, String field) { throw new UnsupportedOperationException("stand-in"); }
}
