package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.dec;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class StockCulUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StockFixture.declare();
    }

    private static void eq(String expected, Object actual) {
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), () -> expected + " <> " + actual);
    }

    /** Saves a pom_mftorder with one entry of the given id and values; the per-thread caches key on the entry id. */
    private static DynamicObject order(long entryId, Object... entryPairs) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        set(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", entryId);
        set(order.getDynamicObjectCollection("treeentryentity").get(0), entryPairs);
        return StockFixture.save(order);
    }

    private static DynamicObject row(Object... pairs) {
        return set(BusinessDataServiceHelper.newDynamicObject("pom_mftstock").getDynamicObjectCollection("stockentry").addNew(), pairs);
    }

    @Test
    void b2UsedQuantity() {
        order(11L, "baseqty", 100, "quainwaqty", 30, "unquainwaqty", 0, "scrinwaqty", 0);
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "A");
        DynamicObject row = row("qtytype", "A", "demandqty", 200);
        assertEquals(dec("60.00000000"), StockCulUtils.culUseQty(row, 11L, tran, "pom_mftorder"));
        row.set("qtytype", "B");
        eq("0", StockCulUtils.culUseQty(row, 11L, tran, "pom_mftorder"));
        row.set("qtytype", "A");
        row.set("iscannegative", true);
        eq("0", MPDMMftGenStocksUtils.aculUseQty(row, 11L, tran, "pom_mftorder"));
    }

    @Test
    void usedQuantityDeductionB() {
        order(21L, "baseqty", 10, "qty", 10, "reportqty", 5, "quainwaqty", 10);
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "B");
        // reported 5 of 10: proportional types take half the demand, type B nothing yet
        eq("4", StockCulUtils.culUseQty(row("qtytype", "C", "demandqty", 8), 21L, tran, "pom_mftorder"));
        eq("0", StockCulUtils.culUseQty(row("qtytype", "B", "demandqty", 8), 21L, tran, "pom_mftorder"));
        // deduction A, type B: stocked 10 reaches the order base qty, so the whole demand is used
        DynamicObject tranA = basedata("mpdm_transactproduct", "deduction", "A");
        eq("8", StockCulUtils.culUseQty(row("qtytype", "B", "demandqty", 8), 21L, tranA, "pom_mftorder"));
        // an unknown deduction gives 0; a missing order entry gives base qty 1
        eq("0", StockCulUtils.culUseQty(row("qtytype", "A", "demandqty", 8), 21L, basedata("mpdm_transactproduct", "deduction", "X"), "pom_mftorder"));
        eq("1", StockCulUtils.getOrderBaseQty(99L, "pom_mftorder"));
    }

    private static DynamicObject stock(long entryId, DynamicObject tran) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("orderentryid", basedata("pom_mftorderentry", "id", entryId));
        stock.set("transactiontypeid", tran);
        set(stock.getDynamicObjectCollection("stockentry").addNew(), "actissueqty", 10, "feedingqty", 2, "rejectedqty", 1,
                "qtytype", "A", "demandqty", 20, "materialunitid", StockFixture.unit(2, "1"));
        return StockFixture.save(stock);
    }

    @Test
    void b3BatchRecomputeUsedAndWip() {
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "A");
        order(12L, "bizstatus", "A", "baseqty", 10, "quainwaqty", 2);
        DynamicObject stock = stock(12L, tran);
        order(13L, "bizstatus", "C", "baseqty", 10, "quainwaqty", 2);
        DynamicObject closed = stock(13L, tran);
        StockCulUtils.batchCulUseQtyByOrderEntryId(java.util.Arrays.asList(12L, 13L), "pom_mftorder");
        DynamicObject row = Store.find("pom_mftstock", stock.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        assertEquals(dec("4.00"), row.getBigDecimal("useqty"));
        assertEquals(dec("7.00"), row.getBigDecimal("wipqty"));
        DynamicObject closedRow = Store.find("pom_mftstock", closed.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        eq("0", closedRow.getBigDecimal("useqty"));
        eq("0", closedRow.getBigDecimal("wipqty"));
        // issue mode C keeps the WIP at 0 through the order-entry entry point
        order(14L, "bizstatus", "A", "baseqty", 10, "quainwaqty", 2);
        DynamicObject modeC = stock(14L, tran);
        modeC.getDynamicObjectCollection("stockentry").get(0).set("issuemode", "C");
        StockFixture.save(modeC);
        MPDMMftGenStocksUtils.aculUseQtyByOrderEntryId(Collections.singletonList(14L));
        DynamicObject rowC = Store.find("pom_mftstock", modeC.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        assertEquals(dec("4.00"), rowC.getBigDecimal("useqty"));
        eq("0", rowC.getBigDecimal("wipqty"));
    }

    @Test
    void batchRecomputeReadsOrderQuantitiesAfresh() {
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "A");
        DynamicObject order = order(15L, "bizstatus", "A", "baseqty", 10, "quainwaqty", 2);
        DynamicObject stock = stock(15L, tran);
        StockCulUtils.batchCulUseQtyByOrderEntryId(Collections.singletonList(15L), "pom_mftorder");
        set(order.getDynamicObjectCollection("treeentryentity").get(0), "quainwaqty", 5);
        StockFixture.save(order);
        StockCulUtils.batchCulUseQtyByOrderEntryId(Collections.singletonList(15L), "pom_mftorder");
        DynamicObject row = Store.find("pom_mftstock", stock.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        assertEquals(dec("10.00"), row.getBigDecimal("useqty"));
    }
}
