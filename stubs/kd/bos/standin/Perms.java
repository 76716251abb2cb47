/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself.
 * The permissions the host declares. A user with no grant declared holds every permission on
 * every org (the orgs declared in Org and the bos_org objects in the store). Once a user has a
 * grant, that user holds exactly the grants declared. */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public final class Perms {

    /** A grant: user, entity (null = any), permission item (null = any), orgs (null = all). */
    private static final List<Object[]> GRANTS = new ArrayList<>();
    private static final Map<String, String> ITEM_NAMES = new HashMap<>();

    static {
        StandIn.onReset(() -> {
            GRANTS.clear();
            ITEM_NAMES.clear();
        });
    }

    private Perms() {
    }

    /** The user holds permItem on entity at exactly these orgs (none: at no org). */
    public static void grant(long userId, String entity, String permItem, long... orgIds) {
        List<Long> orgs = new ArrayList<>();
        for (long orgId : orgIds) {
            orgs.add(orgId);
        }
        GRANTS.add(new Object[]{userId, entity, permItem, orgs});
    }

    /** The user holds permItem on entity at every org. */
    public static void grantAllOrgs(long userId, String entity, String permItem) {
        GRANTS.add(new Object[]{userId, entity, permItem, null});
    }

    public static void itemName(String permItemId, String name) {
        ITEM_NAMES.put(permItemId, name);
    }

    // ---- read by the stand-in's own classes ----

    public static String itemName(String permItemId) {
        return ITEM_NAMES.get(permItemId);
    }

    /** Whether the user holds the item on the entity at some org (null entity / item: any). */
    public static boolean holds(long userId, String entity, String permItem) {
        return !declared(userId) || matching(userId, entity, permItem).stream().anyMatch(o -> o == null || !o.isEmpty());
    }

    /** Whether the user holds the item on the entity at every org. */
    private static boolean holdsAllOrgs(long userId, String entity, String permItem) {
        return !declared(userId) || matching(userId, entity, permItem).contains(null);
    }

    /** The orgs where the user holds the item on the entity (null entity / item: any). */
    public static List<Long> orgs(long userId, String entity, String permItem) {
        if (holdsAllOrgs(userId, entity, permItem)) {
            return allOrgs();
        }
        Set<Long> ids = new LinkedHashSet<>();
        for (List<Long> orgs : matching(userId, entity, permItem)) {
            ids.addAll(orgs);
        }
        return new ArrayList<>(ids);
    }

    public static HasPermOrgResult result(long userId, String entity, String permItem) {
        boolean all = holdsAllOrgs(userId, entity, permItem);
        List<Long> orgs = orgs(userId, entity, permItem);
        return new HasPermOrgResult() {
            @Override
            public boolean hasAllOrgPerm() {
                return all;
            }

            @Override
            public List<Long> getHasPermOrgs() {
                return orgs;
            }
        };
    }

    private static boolean declared(long userId) {
        return GRANTS.stream().anyMatch(g -> (Long) g[0] == userId);
    }

    @SuppressWarnings("unchecked")
    private static List<List<Long>> matching(long userId, String entity, String permItem) {
        List<List<Long>> found = new ArrayList<>();
        for (Object[] g : GRANTS) {
            if ((Long) g[0] == userId && fits(g[1], entity) && fits(g[2], permItem)) {
                found.add((List<Long>) g[3]);
            }
        }
        return found;
    }

    private static boolean fits(Object declared, String asked) {
        return declared == null || asked == null || declared.equals(asked);
    }

    private static List<Long> allOrgs() {
        Set<Long> ids = new LinkedHashSet<>(Org.declared());
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", new QFilter[0])) {
            ids.add(org.getLong("id"));
        }
        return new ArrayList<>(ids);
    }
}
