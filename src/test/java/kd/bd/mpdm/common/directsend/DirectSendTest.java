/*
 * Tests the direct-delivery helpers GenEntryUtils and AutoDirectSendUtils against records saved
 * through DirectDelFixture. Every test starts from a reset with freshly declared entities. The
 * seeding helpers then build the data the helpers read: reportAndOrder links a report entry to an
 * order row, stock adds stock bills, and generationSetup adds match rules, dimension config and
 * field transfers. The tests check three things: how source entries are filled, which stock bills
 * survive the permission, material and issue-mode filters, and when and how a direct-delivery bill
 * is generated.
 */
package kd.bd.mpdm.common.directsend;

import static kd.bd.mpdm.common.directdel.DirectDelFixture.dec;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.directdel.DirectDelFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.BaseData;
import kd.bos.standin.Perms;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class DirectSendTest {


    @BeforeEach
    void setUp() {
        // Reset must run before declare, so that declare registers its entities into an empty
        // state and no rows saved by an earlier test remain.
        StandIn.reset();
        DirectDelFixture.declare();
    }


    /** Report entry 301 (material 9, qualified 10, lot-enabled inventory info 77) linked to order entry 401. */
    private static void reportAndOrder() {
        // The report row below points at this record through materialinv = 77, and the record is
        // saved before the report so that the reference can be resolved.
        DynamicObject inv = BusinessDataServiceHelper.newDynamicObject("bd_materialinventoryinfo");
        inv.set("id", 77L);
        inv.set("enablelot", true);
        DirectDelFixture.save(inv);
        DynamicObject report = BusinessDataServiceHelper.newDynamicObject("pom_mftorderreport");
        report.set("billno", "RP-1");
        DynamicObject row = report.getDynamicObjectCollection("sumentry").addNew();
        row.set("id", 301L);
        row.set("material", 9L);
        row.set("unit", 1L);
        row.set("baseunit", 1L);
        row.set("qualifybsqty", dec(10));
        // Order row 401, saved below, is found through this link. a9 expects warehouse 11 and
        // location 12 on the source entry, and the transfer does not map them, so they arrive
        // through this link.
        row.set("manufactureentryid", 401L);
        row.set("materialinv", 77L);
        row.set("batchno", "B-7");
        row.set("lot", 88L);
        DirectDelFixture.save(report);
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        DynamicObject orow = order.getDynamicObjectCollection("treeentryentity").addNew();
        orow.set("id", 401L);
        orow.set("warehouse", 11L);
        orow.set("location", 12L);
        DirectDelFixture.save(order);
        // Each array is a mapping code, a target field and a third element; for the "0" rows the
        // third element is a source field path. Both the allowed and the actual direct-delivery
        // base quantity take the qualified quantity, 10.
        DirectDelFixture.transfer("pom_mftorderreport", "pom_directdelbill", false,
            new String[] {"0", "sou_entry.sou_entryid", "sumentry.id"},
            new String[] {"0", "sou_entry.sou_billid", "id"},
            new String[] {"0", "sou_entry.sou_billno", "billno"},
            new String[] {"0", "sou_entry.sou_mainmaterial", "sumentry.material"},
            new String[] {"0", "sou_entry.sou_materialinv", "sumentry.materialinv"},
            new String[] {"0", "sou_entry.sou_unit", "sumentry.unit"},
            new String[] {"0", "sou_entry.sou_baseunit", "sumentry.baseunit"},
            new String[] {"0", "sou_entry.sou_candirdelbaseqty", "sumentry.qualifybsqty"},
            new String[] {"0", "sou_entry.sou_dirdelbaseqty", "sumentry.qualifybsqty"});
    }

    /**
     * Builds one released stock bill with one row for the given org, supplying org, material and
     * unissued quantity. The bill number is derived from the org, for example "MO-100". The demand
     * date is fixed at 86400000 ms, one day after the epoch.
     */
    private static void stock(long org, long invOrg, long material, long qty, String issuemode) {
        DynamicObject orderEntry = BusinessDataServiceHelper.newDynamicObject("pom_mftorderentry");
        orderEntry.set("bizstatus", "A");
        orderEntry.set("planstatus", "C");
        DirectDelFixture.save(orderEntry);
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("billstatus", "C");
        stock.set("org", org);
        stock.set("orderno", "MO-" + org);
        // The order entry is saved first so that it has a generated key to link here.
        stock.set("orderentryid", orderEntry.getPkValue());
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        row.set("materielmasterid", material);
        row.set("supplyorgid", invOrg);
        row.set("unissueqty", dec(qty));
        row.set("issuemode", issuemode);
        row.set("demanddate", new Date(86400000L));
        DirectDelFixture.save(stock);
    }

    @Test
    void a9FillEntriesFromOtherBills() {
        reportAndOrder();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_directdelbill");
        Set<Object> materials = new HashSet<>();
        // The materials set is an out-parameter: the method adds every material it meets to it, so
        // it ends holding only material 9.
        GenEntryUtils.genSourceBillEntry(bill, new HashSet<>(Set.of(301L)), "pom_mftorderreport", "sumentry", materials);
        assertEquals(Set.of(9L), materials);
        assertEquals(1, bill.getDynamicObjectCollection("sou_entry").size());
        DynamicObject sou = bill.getDynamicObjectCollection("sou_entry").get(0);
        assertEquals("bd_materialmftinfo", sou.getString("sou_materialtype"));
        assertEquals(11L, sou.getLong("sou_warehouse"));
        assertEquals(12L, sou.getLong("sou_location"));
        // compareTo is used instead of equals, because BigDecimal.equals also compares scale.
        assertEquals(0, dec(10).compareTo(sou.getBigDecimal("sou_dirdelqty")));
        assertEquals(0, dec(10).compareTo(sou.getBigDecimal("sou_candirdelqty")));
        assertEquals(301L, sou.getLong("sou_entryid"));
    }

    @Test
    void stockFilterByPermissionMaterialAndIssue() {
        // Permission is granted on org 100 only, which is why getAllPermissionOrgs returns exactly
        // [100].
        Perms.grant(1L, "pom_directdelbill", "47150e89000000ac", 100L);
        stock(100L, 200L, 9L, 5, "B"); // fits
        stock(300L, 200L, 9L, 5, "B"); // org without permission
        stock(100L, 200L, 8L, 5, "B"); // other material
        stock(100L, 200L, 9L, 5, "A"); // other issue mode
        stock(100L, 200L, 9L, 0, "B"); // nothing left to issue
        // Of the five bills only the first matches all conditions: org 100, material 9, issue mode
        // B and a positive unissued quantity.
        List<QFilter> filters = GenEntryUtils.genStockQfilter(100L, 200L, new HashSet<>(Set.of(9L)));
        assertEquals(List.of(100L), GenEntryUtils.getAllPermissionOrgs());
        assertEquals(1, QueryServiceHelper.query("pom_mftstock", "id", filters.toArray(new QFilter[0])).size());
        // no material given: the material condition is left out
        assertEquals(2, QueryServiceHelper.query("pom_mftstock", "id",
            GenEntryUtils.genStockQfilter(100L, 200L, new HashSet<>()).toArray(new QFilter[0])).size());
    }

    /**
     * Returns an unsaved report row linked to a saved order entry. a10 shows that, with directsend
     * true and task status B, 10 qualified and 4 warehoused still needs direct send, while 10 and
     * 10 does not.
     */
    private static DynamicObject reportEntry(boolean chargedOff, boolean directsend, String taskstatus, long qualified, long warehoused) {
        DynamicObject orderEntry = BusinessDataServiceHelper.newDynamicObject("pom_mftorderentry");
        orderEntry.set("directsend", directsend);
        orderEntry.set("bizstatus", "A");
        orderEntry.set("taskstatus", taskstatus);
        DirectDelFixture.save(orderEntry);
        DynamicObject report = BusinessDataServiceHelper.newDynamicObject("pom_mftorderreport");
        DynamicObject row = report.getDynamicObjectCollection("sumentry").addNew();
        row.set("ischargeoffed", chargedOff);
        row.set("manufactureentryid", orderEntry.getPkValue());
        row.set("qualifybsqty", dec(qualified));
        row.set("qualifywareqty", dec(warehoused));
        return row;
    }

    /**
     * Match rules 8 and 7 (the fault rule) of org 100, report entry 301 (10 to send) against one
     * stock entry with 6 left; returns the rule of each org.
     */
    private static Map<Long, Long> generationSetup() {
        // Match rules are looked up per org by their createorg, so getOrgIdAndRuleId finds rules
        // only for org 100. Org 200 has none and gets no map entry.
        BaseData.filter("mpdm_dirdelimatch", org -> new QFilter("createorg", "=", org));
        DirectDelFixture.matchRule(8L, 100L, "pom_mftorderreport", "pom_mftstock", false,
            new String[] {"sumentry.material", "stockentry.materielmasterid"});
        // This rule differs from rule 8 only in its boolean flag, and a10 expects rule 7 to be the
        // one returned for org 100.
        DirectDelFixture.matchRule(7L, 100L, "pom_mftorderreport", "pom_mftstock", true,
            new String[] {"sumentry.material", "stockentry.materielmasterid"});
        reportAndOrder();
        Perms.grant(1L, "pom_directdelbill", "47150e89000000ac", 100L);
        // Only 6 are left on this stock row against 10 qualified on the report, so the generated
        // bill is capped at 6.
        stock(100L, 200L, 9L, 6, "B");
        DirectDelFixture.config("pom_mftorderreport", DirectDelFixture.MATERIAL_DIM, "sumentry.material");
        DirectDelFixture.config("pom_mftorderreport", DirectDelFixture.REQTYPE_DIM, "sumentry.requiretype");
        DirectDelFixture.config("pom_mftstock", DirectDelFixture.MATERIAL_DIM, "stockentry.materielmasterid");
        DirectDelFixture.config("pom_mftstock", DirectDelFixture.REQTYPE_DIM, "stockentry.entryrequiretype");
        // The "3" row writes the literal "bd_materialmftinfo" into each allocation row instead of
        // copying a field.
        DirectDelFixture.transfer("pom_directdelbill", "pom_directdelbill", false,
            new String[] {"3", "allo_entry.allo_materialtype", "bd_materialmftinfo"});
        DirectDelFixture.transfer("pom_mftstock", "pom_directdelbill", false,
            new String[] {"0", "tar_entry.tar_entryid", "stockentry.id"},
            new String[] {"0", "tar_entry.tar_orderno", "orderno"},
            new String[] {"0", "tar_entry.tar_demanddate", "stockentry.demanddate"},
            new String[] {"0", "tar_entry.tar_usebaseqty", "stockentry.unissueqty"});
        return AutoDirectSendUtils.getOrgIdAndRuleId("pom_mftorderreport", new HashSet<>(Set.of(100L, 200L)));
    }

    @Test
    void a10DecideAndGenerateDirectDelivery() {
        assertTrue(AutoDirectSendUtils.isNeedDirectSend(reportEntry(false, true, "B", 10, 4), "pom_mftorderreport"));
        assertFalse(AutoDirectSendUtils.isNeedDirectSend(reportEntry(false, true, "B", 10, 10), "pom_mftorderreport"));
        Map<Long, Long> rules = generationSetup();
        assertEquals(Map.of(100L, 7L), rules);

        // The key has three hyphen-separated parts;
        // generationSkipsKeysWithoutThreePartsAndCarriesLot shows that keys with fewer parts are
        // ignored.
        AutoDirectSendUtils.genDirectdelbill(new HashMap<>(Map.of("100-200-1", new HashSet<>(Set.of(301L)))), rules,
            "pom_mftorderreport");
        List<DynamicObject> bills = Store.all("pom_directdelbill");
        assertEquals(1, bills.size());
        DynamicObject bill = bills.get(0);
        assertEquals("C", bill.getString("billstatus"));
        assertEquals(7L, bill.getLong("directdelrule"));
        DynamicObject sou = bill.getDynamicObjectCollection("sou_entry").get(0);
        // Worked number: 10 wanted, only 6 allocated from stock, so the source entry ends at 6.
        assertEquals(0, dec(6).compareTo(sou.getBigDecimal("sou_dirdelbaseqty")), "capped at the allocated qty");
        assertEquals(1, bill.getDynamicObjectCollection("allo_entry").size());
    }

    @Test
    void generationSkipsKeysWithoutThreePartsAndCarriesLot() {
        Map<String, Set<Object>> keys = new HashMap<>();
        keys.put("100-200-1", new HashSet<>(Set.of(301L)));
        keys.put("100-200", new HashSet<>(Set.of(301L)));
        // Both keys carry entry 301, yet only one bill results, so the two-part key produced
        // nothing.
        AutoDirectSendUtils.genDirectdelbill(keys, generationSetup(), "pom_mftorderreport");
        List<DynamicObject> bills = Store.all("pom_directdelbill");
        assertEquals(1, bills.size());
        assertEquals("A", bills.get(0).getString("directdeltstatus"));
        assertFalse(bills.get(0).getString("billno").isEmpty());
        DynamicObject sou = bills.get(0).getDynamicObjectCollection("sou_entry").get(0);
        // Batch number and lot are copied from report row 301 ("B-7" and 88), although the source
        // transfer maps neither.
        assertEquals("B-7", sou.getString("batchno"));
        assertEquals(88L, sou.getLong("lot"));
    }
}
