/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * The org structure the host declares: duties (org function / view type codes such as "02",
 * "04"), relations between orgs of two view types, subordinates in a view, org properties and
 * base accounting info. Nothing is declared by default. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Org {

    private static final Map<Long, Set<String>> DUTIES = new LinkedHashMap<>();
    private static final Map<Long, Map<String, Object>> PROPERTIES = new HashMap<>();
    private static final Map<Long, Map<String, Object>> ACCOUNTING = new HashMap<>();
    private static final List<Object[]> RELATIONS = new ArrayList<>();
    private static final List<long[]> SUBORDINATES = new ArrayList<>();

    static {
        StandIn.onReset(() -> {
            DUTIES.clear();
            PROPERTIES.clear();
            ACCOUNTING.clear();
            RELATIONS.clear();
            SUBORDINATES.clear();
        });
    }

    private Org() {
    }

    /** Declares an org (in declaration order) with the duties it has. */
    public static void org(long orgId, String... duties) {
        DUTIES.computeIfAbsent(orgId, k -> new LinkedHashSet<>()).addAll(List.of(duties));
    }

    /** An org property as OrgUnitServiceHelper.getOrgProperty answers it, e.g. "fispurchase". */
    public static void property(long orgId, String name, Object value) {
        PROPERTIES.computeIfAbsent(orgId, k -> new HashMap<>()).put(name, value);
    }

    /** The base accounting info of an org, e.g. {"baseCurrencyID": currencyPk}. */
    public static void accountingInfo(long orgId, Map<String, Object> info) {
        ACCOUNTING.put(orgId, new HashMap<>(info));
    }

    /**
     * fromOrg (in view fromView) relates to toOrg (in view toView). getFromOrgs(toView, toOrg,
     * fromView) gives the from-orgs; getAllToOrg(fromView or "", toView, fromOrg, flag) the to-orgs;
     * getDefaultOrgRelation the to-org of the relation declared as default.
     */
    public static void relation(String fromView, long fromOrg, String toView, long toOrg, boolean isDefault) {
        RELATIONS.add(new Object[]{fromView, fromOrg, toView, toOrg, isDefault});
    }

    /** childOrg is directly under parentOrg in the org view viewId. */
    public static void subordinate(long viewId, long parentOrg, long childOrg) {
        SUBORDINATES.add(new long[]{viewId, parentOrg, childOrg});
    }

    // ---- read by the stand-in's own classes ----

    public static List<Long> declared() {
        return new ArrayList<>(DUTIES.keySet());
    }

    public static boolean hasDuty(Long orgId, String duty) {
        Set<String> duties = DUTIES.get(orgId);
        return duties != null && duties.contains(duty);
    }

    public static List<Long> withDuty(String duty) {
        List<Long> ids = new ArrayList<>();
        DUTIES.forEach((id, duties) -> {
            if (duties.contains(duty)) {
                ids.add(id);
            }
        });
        return ids;
    }

    public static Object property(long orgId, String name) {
        return PROPERTIES.getOrDefault(orgId, Map.of()).get(name);
    }

    public static Map<String, Object> accountingInfo(long orgId) {
        Map<String, Object> info = ACCOUNTING.get(orgId);
        return info == null ? null : new HashMap<>(info);
    }

    /**
     * Orgs related to orgId: with toSide the to-orgs of relations from orgId, else the from-orgs
     * of relations to orgId. A null or empty view matches any view; onlyDefault keeps the
     * relations declared as default.
     */
    public static List<Long> related(long orgId, boolean toSide, String ownView, String otherView, boolean onlyDefault) {
        Set<Long> ids = new LinkedHashSet<>();
        int own = toSide ? 0 : 2;
        int other = toSide ? 2 : 0;
        for (Object[] r : RELATIONS) {
            if (Objects.equals(r[own + 1], orgId) && matches(ownView, r[own]) && matches(otherView, r[other])
                    && (!onlyDefault || (Boolean) r[4])) {
                ids.add((Long) r[other + 1]);
            }
        }
        return new ArrayList<>(ids);
    }

    private static boolean matches(String view, Object declared) {
        return view == null || view.isEmpty() || view.equals(declared);
    }

    /** The orgs under orgId in the view, all levels down, in declaration order. */
    public static List<Long> subordinates(long viewId, long orgId) {
        Set<Long> ids = new LinkedHashSet<>();
        List<Long> parents = new ArrayList<>(List.of(orgId));
        for (int i = 0; i < parents.size(); i++) {
            for (long[] s : SUBORDINATES) {
                if (s[0] == viewId && s[1] == parents.get(i) && ids.add(s[2])) {
                    parents.add(s[2]);
                }
            }
        }
        return new ArrayList<>(ids);
    }
}
