/*
 * Tests the two loaders that feed a direct-delivery bill from stored transfer rules.
 * EnhancedDataLoader reads entry rows of a source bill, chosen by entry ids or by caller filters,
 * and returns one map per row keyed by target field without its entry prefix. In its rules, type-0
 * rows copy a field and type-3 rows add a constant. SummaryDataLoader takes a bill model, reads
 * its dimensions from a bill-to-bill rule, and rebuilds sum_entry by grouping tar_entry rows on
 * those dimensions and adding up their quantities.
 */
package kd.bd.mpdm.common.directdel.fieldmapping;

import static kd.bd.mpdm.common.directdel.DirectDelFixture.dec;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.directdel.DirectDelFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Model;
import kd.bos.standin.StandIn;

class FieldMappingLoaderTest {


    @BeforeEach
    void setUp() {
        StandIn.reset();
        DirectDelFixture.declare();
    }


    /**
     * Saves a report with the given number and one sumentry row per id, and returns the saved
     * bill.
     */
    private static DynamicObject report(String billno, long... entryIds) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_mftorderreport");
        bill.set("billno", billno);
        for (long id : entryIds) {
            bill.getDynamicObjectCollection("sumentry").addNew().set("id", id);
        }
        return DirectDelFixture.save(bill);
    }

    @Test
    void a7LoadSourceRowsThroughRule() {
        DirectDelFixture.transfer("pom_mftorderreport", "pom_directdelbill", false,
            new String[] {"0", "sou_entry.sou_billno", "billno"},
            new String[] {"0", "sou_entry.sou_entryid", "sumentry.id"},
            new String[] {"3", "sou_entry.sou_materialtype", "bd_materialmftinfo"});
        report("RP-1", 301L, 302L);
        report("RP-2", 303L);
        // The arguments are source entity, source entry, target entity and target entry, in that
        // order.
        EnhancedDataLoader loader = new EnhancedDataLoader("pom_mftorderreport", "sumentry", "pom_directdelbill", "sou_entry");
        // Ids 301 and 303 sit in different bills, and 302 is left out because it was not asked
        // for. The rows are compared as a set, so their order is not checked.
        List<Map<String, Object>> rows = loader.loadData(new HashSet<>(Set.of(301L, 303L)));
        Set<Map<String, Object>> got = new HashSet<>(rows);
        assertEquals(Set.of(Map.of("sou_billno", "RP-1", "sou_entryid", 301L, "sou_materialtype", "bd_materialmftinfo"),
            Map.of("sou_billno", "RP-2", "sou_entryid", 303L, "sou_materialtype", "bd_materialmftinfo")), got);
        // the caller's filters instead of entry ids
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("billno", "=", "RP-1")));
        // The filter selects bill RP-1, which holds entries 301 and 302, hence two rows.
        assertEquals(2, loader.loadData(filters).size());
    }

    @Test
    void processReportKeepsOnlyMaterialTypeC() {
        // Declares the process report with a sumentry whose sub-entry subentryentity1 holds the
        // text field matertype3 that the loader filters on.
        Entities.bill("sfc_processreportbill").entry("sumentry",
            e -> e.entry("subentryentity1", s -> s.text("matertype3")));
        DirectDelFixture.transfer("sfc_processreportbill", "pom_directdelbill", false,
            new String[] {"0", "sou_entry.sou_entryid", "sumentry.id"});
        for (String type : new String[] {"C", "A"}) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sfc_processreportbill");
            DynamicObject row = bill.getDynamicObjectCollection("sumentry").addNew();
            // Row 501 gets type C and row 502 gets type A.
            row.set("id", "C".equals(type) ? 501L : 502L);
            row.getDynamicObjectCollection("subentryentity1").addNew().set("matertype3", type);
            DirectDelFixture.save(bill);
        }
        List<Map<String, Object>> rows = new EnhancedDataLoader("sfc_processreportbill", "sumentry", "pom_directdelbill",
            "sou_entry").loadData(new HashSet<>(Set.of(501L, 502L)));
        // Only 501, of type C, comes back, and its map holds just sou_entryid because that is the
        // only mapped field.
        assertEquals(List.of(Map.of("sou_entryid", 501L)), rows);
    }

    @Test
    void a8RebuildMatchSummary() {
        DirectDelFixture.transfer("pom_directdelbill", "pom_directdelbill", true,
            new String[] {"0", "sum_entry.sum_material", "tar_entry.tar_mainmaterial"},
            new String[] {"0", "sum_entry.sum_tracenumber", "tar_entry.tar_tracknumber"});
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_directdelbill");
        // Each row is material, tracking number, use quantity and confirmed quantity; the first
        // two rows share 1/11 and must merge.
        Object[][] rows = {{1L, 11L, 3, 1}, {1L, 11L, 2, 2}, {2L, 12L, 5, 0}};
        for (Object[] r : rows) {
            DynamicObject row = bill.getDynamicObjectCollection("tar_entry").addNew();
            row.set("tar_mainmaterial", r[0]);
            row.set("tar_tracknumber", r[1]);
            // The numbers sit in the Object array as Integer, so they are cast back before dec.
            row.set("tar_usebaseqty", dec((Integer) r[2]));
            row.set("tar_confirmbaseqty", dec((Integer) r[3]));
        }
        // A stale summary row of 99 is added first; the final set has no such row, so loadData
        // replaces sum_entry rather than appending to it.
        bill.getDynamicObjectCollection("sum_entry").addNew().set("sum_usebaseqty", dec(99));
        SummaryDataLoader loader = new SummaryDataLoader(new Model(bill));
        // The dimensions are the tar_entry source fields in rule order; the mapping runs from sum
        // field to tar field.
        assertEquals(List.of("tar_mainmaterial", "tar_tracknumber"), loader.getSumDimision());
        assertEquals(Map.of("sum_material", "tar_mainmaterial", "sum_tracenumber", "tar_tracknumber"), loader.getMapping());
        loader.loadData();
        Set<String> sums = new HashSet<>();
        for (DynamicObject sum : bill.getDynamicObjectCollection("sum_entry")) {
            sums.add(sum.getLong("sum_material") + "/" + sum.getLong("sum_tracenumber") + "/"
                + sum.getBigDecimal("sum_usebaseqty").intValue() + "/" + sum.getBigDecimal("sum_confirmbaseqty").intValue());
        }
        // Group 1/11 adds 3+2 use and 1+2 confirmed; group 2/12 keeps 5 and 0.
        assertEquals(Set.of("1/11/5/3", "2/12/5/0"), sums);
    }

    @Test
    void summaryRuleWithoutSourceFieldFails() {
        // A type-1 row with formula 5 refers to no source field, and the constructor rejects it
        // before loadData is ever called.
        DirectDelFixture.transfer("pom_directdelbill", "pom_directdelbill", true,
            new String[] {"1", "sum_entry.sum_material", "5"});
        assertThrows(KDBizException.class,
            () -> new SummaryDataLoader(new Model(BusinessDataServiceHelper.newDynamicObject("pom_directdelbill"))));
    }
}
