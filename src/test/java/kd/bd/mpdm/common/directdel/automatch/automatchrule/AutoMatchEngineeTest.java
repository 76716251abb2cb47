/*
 * Exercises AutoMatchEnginee, which pairs the source rows of a direct-delivery bill with stock
 * entry rows under the bill's match rule and writes back allocated and confirmed quantities plus
 * one allocation row per pairing. setUp registers entity metadata and binds material and
 * require-type dimensions on both entities. It stores rule 7, which compares report material with
 * stock material, and a bill-to-bill rule that stamps a constant material type on allocation rows,
 * then saves report row 101 and three stock rows. Each test builds a bill with bill() and tar(),
 * calls loadData and reads the bill back. With the fourth constructor argument true the bill's own
 * target rows are used and the bill is saved; otherwise target rows are generated from stock.
 */
package kd.bd.mpdm.common.directdel.automatch.automatchrule;

import static kd.bd.mpdm.common.directdel.DirectDelFixture.dec;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.directdel.DirectDelFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class AutoMatchEngineeTest {


    @BeforeEach
    void setUp() {
        // Reset comes first so every later registration and save in this test starts from the same
        // empty state.
        StandIn.reset();
        DirectDelFixture.declare();
        DirectDelFixture.config("pom_mftorderreport", DirectDelFixture.MATERIAL_DIM, "sumentry.material");
        DirectDelFixture.config("pom_mftorderreport", DirectDelFixture.REQTYPE_DIM, "sumentry.requiretype");
        DirectDelFixture.config("pom_mftstock", DirectDelFixture.MATERIAL_DIM, "stockentry.materielmasterid");
        DirectDelFixture.config("pom_mftstock", DirectDelFixture.REQTYPE_DIM, "stockentry.entryrequiretype");
        // Id 7 is what bill() writes into directdelrule, which is how the engine reaches this
        // rule; its only field pair compares report material with stock material.
        DirectDelFixture.matchRule(7L, 1L, "pom_mftorderreport", "pom_mftstock", false,
            new String[] {"sumentry.material", "stockentry.materielmasterid"});
        // The type-3 row is a constant, so every allocation row gets allo_materialtype
        // bd_materialmftinfo, which the form-mode test checks.
        DirectDelFixture.transfer("pom_directdelbill", "pom_directdelbill", false,
            new String[] {"3", "allo_entry.allo_materialtype", "bd_materialmftinfo"});
        // Only report entry 101 is saved, with material 1; a bill whose source row points at any
        // other id, such as 999, fails as a missing row.
        DynamicObject report = BusinessDataServiceHelper.newDynamicObject("pom_mftorderreport");
        DynamicObject row = report.getDynamicObjectCollection("sumentry").addNew();
        row.set("id", 101L);
        row.set("material", 1L);
        DirectDelFixture.save(report);
        // The stock rows are 201 (material 1, qty 4, day 1), 202 (material 1, qty 8, day 2) and
        // 203 (material 2, qty 5, day 3); row 203 can never match report material 1.
        stock("MO-1", new long[] {201, 202, 203}, new long[] {1, 1, 2}, new long[] {4, 8, 5});
    }


    /**
     * The three arrays run in parallel and must have the same length; row i gets a demand date i+1
     * days after the epoch, so the stock rows are in date order.
     */
    private static void stock(String orderno, long[] ids, long[] materials, long[] qtys) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("orderno", orderno);
        for (int i = 0; i < ids.length; i++) {
            DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
            row.set("id", ids[i]);
            row.set("materielmasterid", materials[i]);
            row.set("unissueqty", dec(qtys[i]));
            row.set("demanddate", new Date(86400000L * (i + 1)));
        }
        DirectDelFixture.save(stock);
    }

    /**
     * Builds an unsaved bill on rule 7 with one source row needing qty; billno RP-1 is what the
     * missing-row error quotes.
     */
    private static DynamicObject bill(long souEntryId, long qty) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_directdelbill");
        bill.set("directdelrule", 7L);
        DynamicObject sou = bill.getDynamicObjectCollection("sou_entry").addNew();
        sou.set("sou_entryid", souEntryId);
        sou.set("sou_billno", "RP-1");
        sou.set("sou_dirdelbaseqty", dec(qty));
        return bill;
    }

    /**
     * Adds a form-mode target row with qty available and a demand date day days after the epoch;
     * the date, not the row order, decides which target is filled first.
     */
    private static void tar(DynamicObject bill, long entryId, long qty, long day) {
        DynamicObject tar = bill.getDynamicObjectCollection("tar_entry").addNew();
        tar.set("tar_entryid", entryId);
        tar.set("tar_billno", "ST-1");
        tar.set("tar_orderno", "MO-1");
        tar.set("tar_demanddate", new Date(86400000L * day));
        tar.set("tar_usebaseqty", dec(qty));
    }

    @Test
    void a5AutoMatchBillFormMode() {
        // Source needs 10, so target 201 (day 1, 4 available) is filled first with 4, leaving 6
        // for 202 (day 2, 8 available). Row 202 therefore confirms 6, and the allocation rows come
        // out in date order: 201, then 202.
        DynamicObject bill = bill(101L, 10);
        tar(bill, 202L, 8, 2); // later demand date: matched second
        tar(bill, 201L, 4, 1);
        AutoMatchEnginee engine = new AutoMatchEnginee("sumentry", "stockentry", bill, true, null);
        engine.loadData();

        DynamicObject sou = bill.getDynamicObjectCollection("sou_entry").get(0);
        // compareTo is used because BigDecimal.equals also compares scale; both the base and the
        // plain allocated quantity reach 10.
        assertEquals(0, dec(10).compareTo(sou.getBigDecimal("sou_allobaseqty")));
        assertEquals(0, dec(10).compareTo(sou.getBigDecimal("sou_alloqty")));
        DynamicObjectCollection tars = bill.getDynamicObjectCollection("tar_entry");
        assertEquals(0, dec(6).compareTo(tars.get(0).getBigDecimal("tar_confirmbaseqty")));
        assertEquals(0, dec(4).compareTo(tars.get(1).getBigDecimal("tar_confirmbaseqty")));
        DynamicObjectCollection allo = bill.getDynamicObjectCollection("allo_entry");
        assertEquals(2, allo.size());
        assertEquals(tars.get(1).getPkValue(), allo.get(0).get("allo_targetid"));
        assertEquals(0, dec(4).compareTo(allo.get(0).getBigDecimal("allo_allobaseqty")));
        assertEquals(tars.get(0).getPkValue(), allo.get(1).get("allo_targetid"));
        assertEquals(0, dec(6).compareTo(allo.get(1).getBigDecimal("allo_allobaseqty")));
        assertEquals(sou.getPkValue(), allo.get(0).get("allo_sourceid"));
        assertEquals("bd_materialmftinfo", allo.get(1).getString("allo_materialtype"));
        // The map is keyed by source pk, then by target pk, and holds the quantity allocated to
        // each pair.
        Map<Object, BigDecimal> toTar = engine.getSou2tar2qtyMap().get(sou.getPkValue());
        assertEquals(0, dec(6).compareTo(toTar.get(tars.get(0).getPkValue())));
        // form mode saves the bill
        DynamicObject saved = Store.find("pom_directdelbill", bill.getPkValue());
        assertEquals(2, saved.getDynamicObjectCollection("allo_entry").size());
    }

    @Test
    void rowsWithoutEntryIdAreLeftOut() {
        // The second source row has entry id 0, and so does the second target row; both are
        // skipped. That leaves 101 against 201, which confirms all 4 and yields a single
        // allocation row.
        DynamicObject bill = bill(101L, 10);
        bill.getDynamicObjectCollection("sou_entry").addNew().set("sou_entryid", 0L);
        tar(bill, 201L, 4, 1);
        tar(bill, 0L, 3, 2);
        new AutoMatchEnginee("sumentry", "stockentry", bill, true, null).loadData();
        DynamicObjectCollection tars = bill.getDynamicObjectCollection("tar_entry");
        assertEquals(0, dec(4).compareTo(tars.get(0).getBigDecimal("tar_confirmbaseqty")));
        assertEquals(1, bill.getDynamicObjectCollection("allo_entry").size());
    }

    @Test
    void generatedTargetsAndMatchFailures() {
        // not form mode: target rows come from stock entries through the stock mapping rule;
        // unmatched rows are dropped, nothing is saved
        DirectDelFixture.transfer("pom_mftstock", "pom_directdelbill", false,
            new String[] {"0", "tar_entry.tar_entryid", "stockentry.id"},
            new String[] {"0", "tar_entry.tar_billid", "id"},
            new String[] {"0", "tar_entry.tar_orderno", "orderno"},
            new String[] {"0", "tar_entry.tar_demanddate", "stockentry.demanddate"},
            new String[] {"0", "tar_entry.tar_usebaseqty", "stockentry.unissueqty"});
        // The source needs only 3, all covered by 201, the earliest stock row. Row 202 then
        // receives nothing and 203 has material 2, so only 201 remains as a target row.
        DynamicObject bill = bill(101L, 3);
        // unissueqty above 0 holds for all three saved stock rows, so this filter removes none of
        // them.
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("stockentry.unissueqty", ">", 0)));
        new AutoMatchEnginee("sumentry", "stockentry", bill, false, filters).loadData();
        DynamicObjectCollection tars = bill.getDynamicObjectCollection("tar_entry");
        assertEquals(1, tars.size());
        assertEquals(201L, tars.get(0).getLong("tar_entryid"));
        assertEquals(0, dec(3).compareTo(tars.get(0).getBigDecimal("tar_confirmbaseqty")));
        // Outside form mode the bill is not stored, so the lookup by its pk finds nothing.
        assertNull(Store.find("pom_directdelbill", bill.getPkValue()));

        // nothing matches: a material no target row has
        DynamicObject other = bill(101L, 3);
        // Target 203 is the stock row with material 2, so no pair passes the rule and loadData
        // throws instead of returning.
        tar(other, 203L, 5, 1);
        KDBizException none = assertThrows(KDBizException.class,
            () -> new AutoMatchEnginee("sumentry", "stockentry", other, true, null).loadData());
        assertTrue(none.getMessage().contains("无匹配成功数据"), none.getMessage());
        // a source row that is gone from the database
        DynamicObject gone = bill(999L, 3);
        tar(gone, 201L, 4, 1);
        KDBizException missing = assertThrows(KDBizException.class,
            () -> new AutoMatchEnginee("sumentry", "stockentry", gone, true, null).loadData());
        assertTrue(missing.getMessage().contains("RP-1"), missing.getMessage());
    }
}
