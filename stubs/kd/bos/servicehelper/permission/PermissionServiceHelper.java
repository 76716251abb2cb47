/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.permission;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static void clearAllCache() { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getAllPermissionOrgs(long userId, String appId, String entityName, String permItemId) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean checkPermission(Long userId, String appId, String entityName, String permItemId) { throw new UnsupportedOperationException("stand-in"); }
    public static int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityName, String permItemId) { throw new UnsupportedOperationException("stand-in"); }
    public static HasPermOrgResult getUserHasPermOrgs(Long userId) { throw new UnsupportedOperationException("stand-in"); }
}
