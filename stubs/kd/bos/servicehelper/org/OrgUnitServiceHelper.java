/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.org;

import java.util.*;
import java.util.function.*;
import java.math.BigDecimal;
import kd.bos.org.model.OrgRelationParam;

public class OrgUnitServiceHelper {
    public static List<Long> getFromOrgs(String viewType, Long orgId, String viewType2) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getFromOrgs(String viewType, Long orgId, String viewType2, boolean flag) { throw new UnsupportedOperationException("stand-in"); }
    public static boolean checkOrgFunction(Long orgId, String duty) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean flag) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getAllOrg(String viewType) { throw new UnsupportedOperationException("stand-in"); }
    public static Map<String, Object> getOrgProperty(Long orgId, List<String> properties) { throw new UnsupportedOperationException("stand-in"); }
    public static Long getDefaultOrgRelation(OrgRelationParam param) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getAllOrgByViewNumber(String viewNumber, boolean flag) { throw new UnsupportedOperationException("stand-in"); }
    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean flag) { throw new UnsupportedOperationException("stand-in"); }
}
