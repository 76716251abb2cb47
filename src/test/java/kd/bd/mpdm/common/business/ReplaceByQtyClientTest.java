/*
 * Tests the replacement-by-quantity flow against one replace bill saved in setUp. Audited stock
 * bills book their demand onto the replace row, each stock bill gets its own result group, and
 * failures are reported per row and raised by the result check. Changed stock bills are compared
 * with their stored copy, and only the difference is booked or released. Every test starts from
 * the same replace row, allocated 30 and unallocated 70, and each assertion counts from that
 * baseline.
 */
package kd.bd.mpdm.common.business;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.dto.MpdmAllocatedLogDataDto;
import kd.bd.mpdm.common.dto.MpdmAllocatedLogDataDtos;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class ReplaceByQtyClientTest {

    @BeforeEach
    void setUp() {
        // Clears what earlier tests saved and declared, so every test starts from the one replace
        // bill built below.
        StandIn.reset();
        for (String open : new String[] {"bos_org", "pdm_mftbom", "bd_measureunits"}) {
            Entities.entity(open).type().setOpen(true);
        }
        // The replace bill is matched by org, product material and BOM. Each entryentity row holds
        // a replacement material's total, allocated and unallocated quantity. entryentity_log gets
        // one row per booked source row, which is what the log-size assertion counts.
        Entities.basedata("mpdm_replacebyqty").ref("org", "bos_org").ref("material", "bd_material").ref("bomid", "pdm_mftbom")
                .entry("entryentity", e -> e.ref("replacemateriel", "bd_material").decimal("qty").decimal("allocatedqty")
                        .decimal("unallocatedqty"))
                .entry("entryentity_log", e -> e.longField("srcorg").text("srcbillno").text("srcentity").longField("srcproduct")
                        .longField("srcmaterial").integer("srcrow").longField("srcbom").longField("srcunit")
                        .decimal("srcallocatedqty"));
        // Each stockentry row flagged repbynum supplies a material, a unit and a demand quantity;
        // the booking takes its quantities from these rows.
        Entities.bill("pom_mftstock").ref("org", "bos_org").ref("productid", "bd_materialmftinfo").ref("bomid", "pdm_mftbom")
                .entry("stockentry", e -> e.bool("repbynum").ref("materialid", "bd_materialmftinfo")
                        .ref("materialunitid", "bd_measureunits").decimal("demandqty"));
        Entities.basedata("bd_material");
        // The stock bill refers to manufacturing-info ids 171 and 172, while the replace bill
        // refers to masters 71 and 72, so the match goes through masterid.
        Entities.entity("bd_materialmftinfo").ref("masterid", "bd_material");
        // Each info id is its master id plus 100: info 171 belongs to MAT71 and info 172 to MAT72,
        // the number that appears in the shortage message.
        for (long id : new long[] {71, 72}) {
            DynamicObject m = BusinessDataServiceHelper.newDynamicObject("bd_material");
            m.set("id", id);
            m.set("number", "MAT" + id);
            DynamicObject info = BusinessDataServiceHelper.newDynamicObject("bd_materialmftinfo");
            info.set("id", id + 100);
            info.set("masterid", m);
            SaveServiceHelper.save(new DynamicObject[] {m, info});
        }
        // replace bill: org 1, product P1 (71), bom 5, material M1 (72) qty 100, allocated 30, unallocated 70
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("mpdm_replacebyqty");
        // References are set by id alone: org 1, product master 71 and BOM 5. These are the keys
        // the stock bills below must hit.
        bill.set("org", 1L);
        bill.set("material", 71L);
        bill.set("bomid", 5L);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("replacemateriel", 72L);
        row.set("qty", new BigDecimal("100"));
        row.set("allocatedqty", new BigDecimal("30"));
        row.set("unallocatedqty", new BigDecimal("70"));
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /**
     * Builds an audited (status C) stock bill S001 that is not saved. It has one repbynum row of
     * material info 172 and unit 9 per demand string, numbered from 1. Its org 1, product 171
     * (master 71) and BOM 5 select the setUp replace bill.
     */
    private static DynamicObject stock(String... demands) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("billno", "S001");
        stock.set("billstatus", "C");
        stock.set("org", 1L);
        stock.set("productid", 171L);
        stock.set("bomid", 5L);
        int seq = 1;
        for (String d : demands) {
            DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
            row.set("seq", seq++);
            row.set("repbynum", true);
            row.set("materialid", 172L);
            row.set("materialunitid", 9L);
            row.set("demandqty", new BigDecimal(d));
        }
        return stock;
    }

    /**
     * Reads the first stored replace bill again, so the assertions see the quantities the booking
     * saved, not the object built in setUp.
     */
    private static DynamicObject replaceRow() {
        return Store.all("mpdm_replacebyqty").get(0).getDynamicObjectCollection("entryentity").get(0);
    }

    @Test
    void c14AllocateByQuantity() {
        // Demands 5 and 3 together book 8: allocated 30 + 8 = 38 and unallocated 70 - 8 = 62, with
        // one log row and one successful result per stock row.
        MpdmAllocatedLogDataDtos[] result = ReplaceByQtyClient.auditReplaceByQtyBusiness("pom_mftstock",
                new DynamicObject[] {stock("5", "3")}, e -> true, null);
        assertEquals(0, new BigDecimal("38").compareTo(replaceRow().getBigDecimal("allocatedqty")));
        assertEquals(0, new BigDecimal("62").compareTo(replaceRow().getBigDecimal("unallocatedqty")));
        assertEquals(2, Store.all("mpdm_replacebyqty").get(0).getDynamicObjectCollection("entryentity_log").size());
        assertEquals(2, result[0].getDatas().size());
        for (MpdmAllocatedLogDataDto dto : result[0].getDatas()) {
            assertTrue(dto.getSucccess());
        }
        // Returns quietly because every row succeeded.
        ReplaceByQtyClient.checkReplaceByQtyResult(result);

        // a later bill whose replace bill breaks fails alone: the bill booked before it keeps its result
        DynamicObject broken = BusinessDataServiceHelper.newDynamicObject("mpdm_replacebyqty");
        broken.set("org", 1L);
        broken.set("material", 72L);
        broken.set("bomid", 5L);
        broken.getDynamicObjectCollection("entryentity").addNew();
        broken.getDynamicObjectCollection("entryentity").addNew().set("replacemateriel", 72L);
        SaveServiceHelper.save(new DynamicObject[] {broken});
        // Product info 172 (master 72) sends this stock bill to the broken replace bill instead of
        // the setUp one.
        DynamicObject other = stock("4");
        other.set("productid", 172L);
        // Each stock bill forms its own result group. The first books 2 (38 → 40) and keeps its
        // success, while the second gets only the generic call-error message.
        MpdmAllocatedLogDataDtos[] two = ReplaceByQtyClient.auditReplaceByQtyBusiness("pom_mftstock",
                new DynamicObject[] {stock("2"), other}, e -> true, null);
        assertTrue(two[0].getDatas().get(0).getSucccess());
        assertEquals("调用按量取代接口出错，请查看后台调用日志。", two[1].getDatas().get(0).getMessage());
        assertEquals(0, new BigDecimal("40").compareTo(replaceRow().getBigDecimal("allocatedqty")));
    }

    @Test
    void shortageAndBookedDifferences() {
        // Rows 50 and 30 need 80, but only 70 is unallocated. Every row fails with the available
        // 70, and nothing is booked.
        MpdmAllocatedLogDataDtos[] result = ReplaceByQtyClient.auditReplaceByQtyBusiness("pom_mftstock",
                new DynamicObject[] {stock("50", "30")}, e -> true, null);
        for (MpdmAllocatedLogDataDto dto : result[0].getDatas()) {
            assertFalse(dto.getSucccess());
            assertEquals("可分配数量不足，该物料可分配数量为70。", dto.getMessage());
        }
        // The check turns the failed rows into a single exception naming the material by its
        // number, MAT72.
        KDBizException e = assertThrows(KDBizException.class, () -> ReplaceByQtyClient.checkReplaceByQtyResult(result));
        assertEquals("按量取代失败，原因：物料【MAT72】可分配数量不足，该物料可分配数量为70。", e.getMessage());
        assertEquals(0, new BigDecimal("30").compareTo(replaceRow().getBigDecimal("allocatedqty")));
        // a filtered-out or zero row gives no call at all
        assertNull(ReplaceByQtyClient.auditReplaceByQtyBusiness("pom_mftstock", new DynamicObject[] {stock("0")}, x -> true, null));

        // a changed audited stock books the difference against its stored version (5 -> 8 gives +3)
        DynamicObject stored = stock("5");
        // Saved without going through the audit booking, so allocated is still 30 before the
        // difference is applied.
        SaveServiceHelper.save(new DynamicObject[] {stored});
        DynamicObject changed = BusinessDataServiceHelper.loadSingle(stored.getPkValue(), "pom_mftstock");
        changed.getDynamicObjectCollection("stockentry").get(0).set("demandqty", new BigDecimal("8"));
        // Marking the reloaded copy as coming from the database makes replaceQtyByDiff compare it
        // with the stored version.
        changed.getDataEntityState().setFromDatabase(true);
        // Only the change is booked, 8 - 5 = 3, so allocated goes 30 → 33 rather than rising by
        // the full 8.
        ReplaceByQtyClient.replaceQtyByDiff(Collections.singletonList(changed));
        assertEquals(0, new BigDecimal("33").compareTo(replaceRow().getBigDecimal("allocatedqty")));
    }

    @Test
    void changedMaterialReleasesOldAndBooksNew() {
        // A second replacement row for material 71 on the same bill, starting at 0 allocated of
        // 100.
        DynamicObject bill = Store.all("mpdm_replacebyqty").get(0);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("replacemateriel", 71L);
        row.set("qty", new BigDecimal("100"));
        row.set("allocatedqty", BigDecimal.ZERO);
        row.set("unallocatedqty", new BigDecimal("100"));
        SaveServiceHelper.save(new DynamicObject[] {bill});
        DynamicObject stored = stock("5");
        SaveServiceHelper.save(new DynamicObject[] {stored});
        DynamicObject changed = BusinessDataServiceHelper.loadSingle(stored.getPkValue(), "pom_mftstock");
        // The row's material switches from info 172 (master 72) to info 171 (master 71). This
        // releases its 5 from the material-72 row (30 → 25) and books 5 on the material-71 row (0
        // → 5).
        changed.getDynamicObjectCollection("stockentry").get(0).set("materialid", 171L);
        changed.getDataEntityState().setFromDatabase(true);
        ReplaceByQtyClient.replaceQtyByDiff(Collections.singletonList(changed));
        assertEquals(0, new BigDecimal("25").compareTo(replaceRow().getBigDecimal("allocatedqty")));
        assertEquals(0, new BigDecimal("5").compareTo(Store.all("mpdm_replacebyqty").get(0)
                .getDynamicObjectCollection("entryentity").get(1).getBigDecimal("allocatedqty")));
    }

    @Test
    void groupWithoutValidRowsLeavesLaterGroupsBooked() {
        // A group whose only row has no org, product, material or unit set.
        MpdmAllocatedLogDataDtos invalid = new MpdmAllocatedLogDataDtos();
        invalid.addDataDto(new MpdmAllocatedLogDataDto());
        // A group keyed org 1, product 71 and BOM 5 like the replace bill, with one row of
        // material 72 and quantity 5.
        MpdmAllocatedLogDataDtos valid = new MpdmAllocatedLogDataDtos();
        valid.setSrcorg(1L);
        valid.setSrcproduct(71L);
        valid.setSrcbom(5L);
        MpdmAllocatedLogDataDto dto = new MpdmAllocatedLogDataDto();
        dto.setSrcorg(1L);
        dto.setSrcproduct(71L);
        dto.setSrcmaterial(72L);
        dto.setSrcunit(9L);
        dto.setSrcentity("pom_mftstock");
        dto.setSrcbillno("S002");
        dto.setSrcallocatedqty(new BigDecimal("5"));
        valid.addDataDto(dto);
        // Processing continues past the invalid first group. Its row is marked failed, while the
        // valid group books 5 (30 → 35).
        ReplaceByQtyBusiness.replaceByQty(new MpdmAllocatedLogDataDtos[] {invalid, valid});
        assertFalse(invalid.getDatas().get(0).getSucccess());
        assertTrue(dto.getSucccess());
        assertEquals(0, new BigDecimal("35").compareTo(replaceRow().getBigDecimal("allocatedqty")));
    }
}
