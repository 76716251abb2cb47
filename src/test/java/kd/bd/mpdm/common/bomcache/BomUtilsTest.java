/*
 * Exercises the two caches of BomUtils, the control strategy per entity and the org filter per org
 * and strategy, as well as its lock probe and end date. Each test clears both caches before and
 * after it runs, so a value cached by one test cannot answer another. Strategies, control views
 * and subordinate orgs are declared through BaseData and Org before the first lookup, because a
 * later declaration stays hidden behind a cached answer until the cache is removed.
 */
package kd.bd.mpdm.common.bomcache;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.BaseData;
import kd.bos.standin.Locks;
import kd.bos.standin.Org;
import kd.bos.standin.StandIn;

class BomUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // The caches are cleared in setUp as well as in tearDown, so entries left by any earlier
        // run in the same JVM do not reach the first test.
        BomUtils.removeBomCtrlStrategyCeche();
        BomUtils.removeBomOrgFilterCeche();
    }

    @AfterEach
    void tearDown() {
        BomUtils.removeBomCtrlStrategyCeche();
        BomUtils.removeBomOrgFilterCeche();
    }

    private static DynamicObject obj(String entity, String field, Object value) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set(field, value);
        return o;
    }

    @Test
    void b26CtrlStrategyAndOrgFilter() {
        BaseData.ctrlStrategy("pdm_mftbom", obj("bos_ctrlstrategy", "defaultctrlstrategy", "6"));
        // With no control view declared, strategy "6" uses the subordinates listed under view 16:
        // org 100 with 101 under it gives createorg in [100, 101].
        Org.subordinate(16L, 100L, 101L);
        DynamicObject org = obj("bos_org", "id", 100L);

        String strategy = BomUtils.getBomCtrlStrategyCache("pdm_mftbom");
        assertEquals("6", strategy);
        QFilter filter = BomUtils.getBomOrgFilterCache(org, "pdm_mftbom", strategy);
        assertEquals(new QFilter("createorg", "in", List.of(100L, 101L)).toString(), filter.toString());
        // A second call with the same org and strategy returns the very same object, which shows
        // it came from the cache.
        assertSame(filter, BomUtils.getBomOrgFilterCache(org, "pdm_mftbom", strategy));
    }

    @Test
    void strategyAndFilterBranches() {
        // no strategy declared: "5" (no org control), cached until removed
        assertEquals("5", BomUtils.getBomCtrlStrategyCache("bd_x"));
        BaseData.ctrlStrategy("bd_x", obj("bos_ctrlstrategy", "defaultctrlstrategy", "7"));
        assertEquals("5", BomUtils.getBomCtrlStrategyCache("bd_x"));
        BomUtils.removeBomCtrlStrategyCeche();
        assertEquals("7", BomUtils.getBomCtrlStrategyCache("bd_x"));

        DynamicObject org = obj("bos_org", "id", 200L);
        // Strategy "5" gives an always-true filter, printed as 1 = [1], so no org restriction
        // applies.
        assertEquals("1 = [1]", BomUtils.getBomOrgFilterCache(org, "bd_x", "5").toString());
        // other strategies: the platform's base-data filter of the org
        BaseData.filter("bd_x", orgId -> new QFilter("useorg", "=", orgId));
        assertEquals("useorg = [200]", BomUtils.getBomOrgFilterCache(org, "bd_x", "7").toString());
        // "6" in a declared control view without subordinates still holds the org itself
        BaseData.ctrlView("bd_x", obj("bos_orgviewtype", "id", 9L));
        Org.subordinate(9L, 200L, 201L);
        Org.subordinate(16L, 200L, 202L);
        // The declared view 9 takes precedence over view 16: 202, listed only under 16, is left
        // out, and 201 comes from view 9.
        assertEquals("createorg in [200, 201]", BomUtils.getBomOrgFilterCache(org, "bd_x", "6").toString());
    }

    @Test
    void b27LockProbeAndEndDate() {
        Locks.hold(Locks.mutexKey("pdm_mftbom", "2", "save"));
        // Only ids whose mutex key is already held are returned. The probe must release what it
        // takes, so key 1 is not held afterwards, while the key 2 held beforehand stays held.
        Set<String> locked = BomUtils.checkEntityIsLock(List.of("1", "2"), "pdm_mftbom", "save");
        assertEquals(Set.of("2"), locked);
        assertFalse(Locks.held(Locks.mutexKey("pdm_mftbom", "1", "save")));
        assertTrue(Locks.held(Locks.mutexKey("pdm_mftbom", "2", "save")));

        Date end = BomUtils.getEndDate();
        // The end date must be midnight of a fixed far-future day when read in the system zone.
        assertEquals(LocalDateTime.of(2999, 12, 31, 0, 0), LocalDateTime.ofInstant(end.toInstant(), ZoneId.systemDefault()));
    }
}
