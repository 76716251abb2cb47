/*
 * Tests three cached query helpers for transaction types, BOM versions and material plans, run
 * against records saved just before each query. Each test starts from StandIn.reset(), so entity
 * declarations, saved records and the org filter registered in materialPlans do not carry from one
 * test into the next. The helpers declare entity fields first and then save records that reference
 * each other. bomVersions sets date windows and sequence numbers that decide which version a query
 * returns. materialPlans registers an org filter that lets one org see plans created by another.
 */
package kd.bd.mpdm.common.query.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.BaseData;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class QueryImplTest {
    /**
     * Milliseconds in one day. valid() and V3's dates are offsets from the current time in this
     * unit.
     */
    private static final long DAY = 86_400_000L;

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    /**
     * Reads pairs as alternating name and value: each even index is cast to String and the next
     * index is its value. The record is saved and then returned, so later saves can reference it.
     * An odd-length pairs array throws ArrayIndexOutOfBoundsException on its last name.
     */
    private static DynamicObject save(String entity, Object... pairs) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            o.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    /** Material M100 with BOM versions V1 (seq 1) and V2 (seq 2) valid now, V3 (seq 3) past its invalid date. */
    private static DynamicObject bomVersions() {
        // The fields, including the references to material and version name, are declared before
        // anything is saved.
        Entities.basedata("bd_versionname").integer("entryseq");
        Entities.basedata("bd_bomversion_new").ref("material", "bd_material").ref("versionname", "bd_versionname")
                .ref("bomversionrule", "bd_bomversionrule").combo("type", "A", "A", "B", "B").date("effectdate").date("invaliddate");
        // V3's window is read from this now and ends a day before it, so V3 is already past its
        // invalid date when the query runs.
        long now = System.currentTimeMillis();
        DynamicObject m = save("bd_material", "number", "M100");
        // V1 and V2 have the same window, status and type and differ only in their version name's
        // entryseq. The expected pick of V2 therefore rests on the higher sequence winning among
        // the current versions.
        save("bd_bomversion_new", concat(valid(), "number", "V1", "material", m, "status", "C", "enable", "1", "type", "A",
                "versionname", save("bd_versionname", "entryseq", 1)));
        save("bd_bomversion_new", concat(valid(), "number", "V2", "material", m, "status", "C", "enable",
                "1", "type", "A", "versionname", save("bd_versionname", "entryseq", 2)));
        save("bd_bomversion_new", "number", "V3", "material", m, "status", "C", "enable", "1", "type", "A",
                "versionname", save("bd_versionname", "entryseq", 3), "effectdate", new Date(now - 2 * DAY),
                "invaliddate", new Date(now - DAY));
        return m;
    }

    /**
     * Returns an effect date one day before now and an invalid date one day after it, ready to be
     * placed in front of a pair list by concat.
     */
    private static Object[] valid() {
        long now = System.currentTimeMillis();
        return new Object[] {"effectdate", new Date(now - DAY), "invaliddate", new Date(now + DAY)};
    }

    /** Plans of M: P1 of org 2 (shared to org 1), P2 of org 1, P3 of org 3; returns orgs 1 and 3. */
    private static DynamicObject[] materialPlans(DynamicObject m) {
        Entities.basedata("mpdm_materialplan").ref("createorg", "bos_org").ref("masterid", "bd_material").decimal("yield");
        DynamicObject org1 = save("bos_org", "number", "O1");
        DynamicObject org2 = save("bos_org", "number", "O2");
        DynamicObject org3 = save("bos_org", "number", "O3");
        // Base-data filter for mpdm_materialplan. For org1's id it allows plans created by org1 or
        // org2, and for any other org only that org. This filter is the only reason P1, created by
        // org2, is visible to org1.
        BaseData.filter("mpdm_materialplan", org -> new QFilter("createorg", "in",
                org == org1.getLong("id") ? List.of(org1.getLong("id"), org2.getLong("id")) : List.of(org)));
        save("mpdm_materialplan", "number", "P1", "createorg", org2, "masterid", m, "status", "C", "enable", "1");
        save("mpdm_materialplan", "number", "P2", "createorg", org1, "masterid", m, "status", "C", "enable", "1");
        save("mpdm_materialplan", "number", "P3", "createorg", org3, "masterid", m, "status", "C", "enable", "1");
        // Org2 is not returned; its plan is reached only through org1's filter.
        return new DynamicObject[] {org1, org3};
    }

    @Test
    void e24CachedQueryDefinitions() {
        TransactionTypeQueryImpl tt = new TransactionTypeQueryImpl();
        assertEquals("mpdm_transactproduct", tt.getKeyEntityID());
        // The select properties are a comma list whose first entry must be id.
        List<String> fields = List.of(tt.getSelectProperties().split(","));
        assertEquals("id", fields.get(0));
        assertTrue(fields.containsAll(List.of("producttype", "isbackflush", "innerpstype")));

        DynamicObject m = bomVersions();
        BomVersionQueryImpl bv = new BomVersionQueryImpl();
        assertEquals("V2", BusinessDataServiceHelper.loadSingle(bv.getBomVersionByMaterial(1L, m.getLong("id")),
                "bd_bomversion_new").getString("number"));
        // An unknown material id gives 0 rather than null or an exception.
        assertEquals(0L, bv.getBomVersionByMaterial(1L, 999L));

        DynamicObject org1 = materialPlans(m)[0];
        MaterialPlanQueryImpl mp = new MaterialPlanQueryImpl();
        // Org1 can see both P1 and P2, but the map is keyed by material primary key and holds one
        // plan per material, which here is P2, org1's own plan.
        Map<Object, DynamicObject> plans = mp.getDataCacheByMaterialSet(Set.of(m.getLong("id")), org1.getLong("id"));
        assertEquals(1, plans.size());
        assertEquals("P2", plans.get(m.getPkValue()).getString("number"));
        // Material id 0 gives null.
        assertNull(mp.getDataCacheByMaterialID(0L, 1L, null));
    }

    @Test
    void bomVersionNeedsAuditAndItsRule() {
        DynamicObject m = bomVersions();
        // V4 is current and has the highest sequence but status B. V2 is still returned, so only
        // versions with status C are considered.
        save("bd_bomversion_new", concat(valid(), "number", "V4", "material", m, "status", "B", "enable", "1", "type", "A",
                "versionname", save("bd_versionname", "entryseq", 4)));
        BomVersionQueryImpl bv = new BomVersionQueryImpl();
        assertEquals("V2", BusinessDataServiceHelper.loadSingle(bv.getBomVersionByMaterial(1L, m.getLong("id")),
                "bd_bomversion_new").getString("number"));
        // None of the versions sets bomversionrule, so asking for rule id 77 gives 0.
        assertEquals(0L, bv.getBomVersionByMaterial(1L, m.getLong("id"), 77L));
    }

    @Test
    void materialPlanByOrgOrOrgFilter() {
        DynamicObject m = save("bd_material", "number", "M100");
        DynamicObject[] orgs = materialPlans(m);
        MaterialPlanQueryImpl mp = new MaterialPlanQueryImpl();
        // With a null org, the passed QFilter on createorg alone selects the plan, and org1's id
        // matches only P2.
        assertEquals("P2", mp.getDataCacheByMaterialID(m.getLong("id"), null,
                new QFilter("createorg", "=", orgs[0].getLong("id"))).getString("number"));
        // Under the registered filter, org3 sees only its own P3, whether passed as an object or
        // as an id.
        assertEquals("P3", mp.getDataCacheByMaterial(m, orgs[1]).getString("number"));
        assertEquals("P3", mp.getDataCacheByMaterialID(m.getLong("id"), orgs[1].getLong("id"), null).getString("number"));
        // Org id 0 matches no plan, so the result is null.
        assertNull(mp.getDataCacheByMaterialID(m.getLong("id"), 0L, null));
        // An empty material set gives an empty map.
        assertTrue(mp.getDataCacheByMaterialSet(Set.of(), 1L).isEmpty());
    }

    /**
     * Returns a new array with a's elements followed by b's, so valid()'s two date pairs come
     * first. The combined length must be even for save to read it as pairs.
     */
    private static Object[] concat(Object[] a, Object... b) {
        Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
