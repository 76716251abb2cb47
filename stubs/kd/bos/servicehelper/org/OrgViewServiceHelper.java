/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.standin.Perms;

public class OrgViewServiceHelper {
    /** The orgs where the current user holds any permission on the entity, as {"id": text}. */
    public static List<Map<String, String>> getAllPermissionOrgs(String entityName, String orgViewType) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Long orgId : Perms.orgs(RequestContext.get().getCurrUserId(), entityName, null)) {
            rows.add(Map.of("id", String.valueOf(orgId)));
        }
        return rows;
    }
}
