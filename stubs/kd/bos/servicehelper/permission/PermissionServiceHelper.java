/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Perms;

/** Answers from the permissions declared through kd.bos.standin.Perms. */
public class PermissionServiceHelper {
    /**
     * Empty in this stub, whereas the platform's clearAllCache clears its cached permission data.
     */
    public static void clearAllCache() {
    }

    public static List<Long> getAllPermissionOrgs(long userId, String appId, String entityName, String permItemId) {
        return Perms.orgs(userId, entityName, permItemId);
    }

    public static boolean checkPermission(Long userId, String appId, String entityName, String permItemId) {
        return Perms.holds(userId, entityName, permItemId);
    }

    public static int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityName, String permItemId) {
        return Perms.orgs(userId, entityName, permItemId).contains(orgId) ? 1 : 0;
    }

    public static HasPermOrgResult getUserHasPermOrgs(Long userId) {
        return Perms.result(userId, null, null);
    }
}
