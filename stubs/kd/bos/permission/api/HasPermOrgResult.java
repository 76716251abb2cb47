/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.permission.api;

import java.util.List;

public interface HasPermOrgResult {
    boolean hasAllOrgPerm();
    List<Long> getHasPermOrgs();
}
