/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.permission.api;

public interface PermissionService {
    HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityName, String permItemId, String field);
}
