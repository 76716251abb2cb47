/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.org.model.OrgRelationParam;
import kd.bos.standin.Org;

/** Answers from the org structure declared through kd.bos.standin.Org. */
public class OrgUnitServiceHelper {
    public static List<Long> getFromOrgs(String viewType, Long orgId, String viewType2) {
        return Org.related(orgId, false, viewType, viewType2, false);
    }

    public static List<Long> getFromOrgs(String viewType, Long orgId, String viewType2, boolean flag) {
        return getFromOrgs(viewType, orgId, viewType2);
    }

    public static boolean checkOrgFunction(Long orgId, String duty) {
        return Org.hasDuty(orgId, duty);
    }

    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) {
        List<Long> ids = new ArrayList<>();
        for (Long orgId : orgIds) {
            if (Org.hasDuty(orgId, duty)) {
                ids.add(orgId);
            }
        }
        return ids;
    }

    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean flag) {
        return Org.related(orgId, true, fromViewType, toViewType, false);
    }

    public static List<Long> getAllOrg(String viewType) {
        return Org.withDuty(viewType);
    }

    public static Map<String, Object> getOrgProperty(Long orgId, List<String> properties) {
        Map<String, Object> values = new HashMap<>();
        for (String name : properties) {
            values.put(name, Org.property(orgId, name));
        }
        return values;
    }

    public static Long getDefaultOrgRelation(OrgRelationParam param) {
        List<Long> ids = related(param, true);
        return ids.isEmpty() ? 0L : ids.get(0);
    }

    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        return related(param, false);
    }

    public static List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisabled) {
        return Org.withDuty(viewNumber);
    }

    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            if (includeSelf) {
                ids.add(orgId);
            }
            ids.addAll(Org.subordinates(viewId, orgId));
        }
        return new ArrayList<>(ids);
    }

    /** The orgs related to param's org in its view type ("fromorg": from-orgs, else to-orgs), itself first when included. */
    private static List<Long> related(OrgRelationParam param, boolean onlyDefault) {
        List<Long> ids = new ArrayList<>();
        if (param.isIncludeSelf() && Org.hasDuty(param.getOrgId(), param.getToViewType())) {
            ids.add(param.getOrgId());
        }
        boolean toSide = !"fromorg".equalsIgnoreCase(param.getDirectViewType());
        ids.addAll(Org.related(param.getOrgId(), toSide, null, param.getToViewType(), onlyDefault));
        return ids;
    }
}
