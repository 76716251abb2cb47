/*
 * Tests the stock quantity calculations. The used quantity of a stock row comes from its order
 * entry's base and stocked quantities under the transaction type's deduction rule. A batch pass
 * writes useqty and wipqty back onto saved stock bills, and the remaining quantity of an operation
 * is read from a process plan. The replacement helpers reduce ratios, compare stock and
 * replacement proportions, build compare keys and pick the newest enabled config. Several tests
 * save changed values and call again, showing that order and plan figures are read afresh on each
 * call, not kept from the previous one.
 */
package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.dec;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class StockCulUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StockFixture.declare();
        // Replace plans carry material, aux property and BOM version, and their repmaterentry rows
        // add a priority. getReplaceCompareString builds its keys from these fields.
        Entities.bill("mpdm_replaceplan").ref("material", "bd_materialmftinfo").ref("auxpty", "bd_auxproperty")
                .ref("bomversion", "pdm_bomversion").entry("repmaterentry", e -> e.ref("repmaterial", "bd_materialmftinfo")
                        .ref("repauxpty", "bd_auxproperty").ref("repbomversion", "pdm_bomversion").integer("reppriority"));
        // The relation, item and row objects below are built on this type by setting arbitrary
        // name/value pairs.
        Entities.entity("mpdm_reprel").type().setOpen(true);
        Entities.basedata("mpdm_bomrepconfig").type().setOpen(true);
    }

    /**
     * Compares by value, so 4 and 4.00 are equal. Where the scale itself matters, the tests use
     * assertEquals with dec(...) instead.
     */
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

    /**
     * A stockentry row of a fresh stock bill that is never saved; culUseQty reads its quantity
     * type and demand directly.
     */
    private static DynamicObject row(Object... pairs) {
        return set(BusinessDataServiceHelper.newDynamicObject("pom_mftstock").getDynamicObjectCollection("stockentry").addNew(), pairs);
    }

    @Test
    void b2UsedQuantity() {
        // Qualified stock is 30 of a base of 100, with no unqualified or scrap stock.
        order(11L, "baseqty", 100, "quainwaqty", 30, "unquainwaqty", 0, "scrinwaqty", 0);
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "A");
        DynamicObject row = row("qtytype", "A", "demandqty", 200);
        // Deduction A with type A takes the stocked share of the demand: 200 × 30 / 100 = 60. The
        // result comes back at scale 8, which is why this assertion compares exactly.
        assertEquals(dec("60.00000000"), StockCulUtils.culUseQty(row, 11L, tran, "pom_mftorder"));
        row.set("qtytype", "B");
        // Type B uses nothing until the stocked quantity reaches the base quantity, and 30 of 100
        // does not.
        eq("0", StockCulUtils.culUseQty(row, 11L, tran, "pom_mftorder"));
        row.set("qtytype", "A");
        // A row allowed to go negative gets 0 here, even with type A.
        row.set("iscannegative", true);
        eq("0", MPDMMftGenStocksUtils.aculUseQty(row, 11L, tran, "pom_mftorder"));
    }

    @Test
    void usedQuantityDeductionB() {
        // Order entry 21 has reported 5 of its quantity 10, and stocked 10 of its base 10.
        order(21L, "baseqty", 10, "qty", 10, "reportqty", 5, "quainwaqty", 10);
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "B");
        // reported 5 of 10: proportional types take half the demand, type B nothing yet
        eq("4", StockCulUtils.culUseQty(row("qtytype", "C", "demandqty", 8), 21L, tran, "pom_mftorder"));
        // Type C takes 8 × 5 / 10 = 4. Under deduction B, stocked 10 does not release the type B
        // demand, whereas under deduction A below it does.
        eq("0", StockCulUtils.culUseQty(row("qtytype", "B", "demandqty", 8), 21L, tran, "pom_mftorder"));
        // deduction A, type B: stocked 10 reaches the order base qty, so the whole demand is used
        DynamicObject tranA = basedata("mpdm_transactproduct", "deduction", "A");
        eq("8", StockCulUtils.culUseQty(row("qtytype", "B", "demandqty", 8), 21L, tranA, "pom_mftorder"));
        // an unknown deduction gives 0; a missing order entry gives base qty 1
        eq("0", StockCulUtils.culUseQty(row("qtytype", "A", "demandqty", 8), 21L, basedata("mpdm_transactproduct", "deduction", "X"), "pom_mftorder"));
        eq("1", StockCulUtils.getOrderBaseQty(99L, "pom_mftorder"));
    }

    /**
     * Saves a stock bill tied to the given order entry through orderentryid. Its one row has
     * issued 10, feeding 2, rejected 1, type A and demand 20, so the batch tests can check the
     * stored results.
     */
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
        // Bizstatus A, base 10, stocked 2: used 20 × 2 / 10 = 4.
        order(12L, "bizstatus", "A", "baseqty", 10, "quainwaqty", 2);
        DynamicObject stock = stock(12L, tran);
        // An order entry in bizstatus C; the batch pass leaves its stock rows at 0 used and 0 WIP.
        order(13L, "bizstatus", "C", "baseqty", 10, "quainwaqty", 2);
        DynamicObject closed = stock(13L, tran);
        StockCulUtils.batchCulUseQtyByOrderEntryId(java.util.Arrays.asList(12L, 13L), "pom_mftorder");
        DynamicObject row = Store.find("pom_mftstock", stock.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        // Stored at scale 2, hence 4.00 compared exactly.
        assertEquals(dec("4.00"), row.getBigDecimal("useqty"));
        assertEquals(dec("7.00"), row.getBigDecimal("wipqty"));
        DynamicObject closedRow = Store.find("pom_mftstock", closed.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        eq("0", closedRow.getBigDecimal("useqty"));
        eq("0", closedRow.getBigDecimal("wipqty"));
        // issue mode C keeps the WIP at 0 through the order-entry entry point
        order(14L, "bizstatus", "A", "baseqty", 10, "quainwaqty", 2);
        DynamicObject modeC = stock(14L, tran);
        // Issue mode C is saved on the row before the recompute so the pass reads it.
        modeC.getDynamicObjectCollection("stockentry").get(0).set("issuemode", "C");
        StockFixture.save(modeC);
        // This entry point takes no entity name and gives the same used 4 here, while mode C keeps
        // the WIP at 0.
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
        // The first pass stores 4. After stocked 5 is saved, the second pass must use the new
        // figure: 20 × 5 / 10 = 10.
        StockCulUtils.batchCulUseQtyByOrderEntryId(Collections.singletonList(15L), "pom_mftorder");
        set(order.getDynamicObjectCollection("treeentryentity").get(0), "quainwaqty", 5);
        StockFixture.save(order);
        StockCulUtils.batchCulUseQtyByOrderEntryId(Collections.singletonList(15L), "pom_mftorder");
        DynamicObject row = Store.find("pom_mftstock", stock.getPkValue()).getDynamicObjectCollection("stockentry").get(0);
        assertEquals(dec("10.00"), row.getBigDecimal("useqty"));
    }

    @Test
    void remainingOperationQuantityIsReadAfresh() {
        order(16L, "baseqty", 10, "quainwaqty", 2, "unquainwaqty", 0, "scrinwaqty", 0);
        // The process plan's mftentryseq points at order entry 16. Its operation row is picked by
        // matching the stock row's processseq 1 and oprno 10.
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        set(plan, "mftentryseq", basedata("pom_mftorderentry", "id", 16L));
        DynamicObject opr = set(plan.getDynamicObjectCollection("oprentryentity").addNew(), "oprparent", "1", "oprno", "10",
                "oprremainbaseqty", 4);
        StockFixture.save(plan);
        DynamicObject tran = basedata("mpdm_transactproduct", "deduction", "A");
        DynamicObject row = row("qtytype", "A", "demandqty", 20, "processseq", "1", "oprno", "10");
        // 2 stocked of the 4 left on the operation: half of the demand
        eq("10", StockCulUtils.culUseQty(row, 16L, tran, "pom_mftorder"));
        set(opr, "oprremainbaseqty", 5);
        StockFixture.save(plan);
        // With 5 remaining on the operation, the same row gives 20 × 2 / 5 = 8. The remaining
        // quantity of 4 from the call above is not reused.
        eq("8", StockCulUtils.culUseQty(row, 16L, tran, "pom_mftorder"));
    }

    /**
     * Compare keys that include the BOM version but not the aux property.
     */
    private static final Map<String, Boolean> VER_ONLY = Map.of("isNeedVer", true, "isNeedAuxp", false);

    /**
     * Builds a bare relation-type object from name/value pairs; it serves as relation, item or row
     * alike.
     */
    private static DynamicObject obj(Object... pairs) {
        return set(BusinessDataServiceHelper.newDynamicObject("mpdm_reprel"), pairs);
    }

    @Test
    void b22ReplacementRatioAndCompareKeys() {
        DynamicObject rel = obj("repmole", dec("1"), "repdeno", dec("1"), "repunit", StockFixture.unit(2, "1"));
        DynamicObject item = obj("mole", dec("1"), "deno", dec("2"));
        DynamicObject row = obj("qtynumerator", dec("2"), "qtydenominator", dec("1"));
        // With calculation and reduction, row 2/1 × relation 1/1 ÷ item 1/2 gives 4/1, returned at
        // scale 2.
        Map<String, BigDecimal> res = StockCulUtils.calRepRes(rel, item, row, Map.of("isCalculate", true, "isReduction", true));
        assertEquals(Map.of("mole", dec("4.00"), "deno", dec("1.00")), res);

        DynamicObject info = basedata("bd_materialmftinfo", "masterid", basedata("bd_material", "id", 500L));
        DynamicObject stockRow = BusinessDataServiceHelper.newDynamicObject("pom_mftstock").getDynamicObjectCollection("stockentry").addNew();
        set(stockRow, "materialid", info, "bomreversion", basedata("pdm_bomversion", "id", 7L));
        // Master material id 500 followed by version id 7 gives "5007"; the aux property is left
        // out.
        assertEquals("5007", StockCulUtils.getStockCompareString(stockRow, VER_ONLY));
    }

    @Test
    void replacementRulesAndConfig() {
        // without calculation the relation's ratio; without reduction the raw product; reduction by gcd
        DynamicObject rel = obj("repmole", dec("1.5"), "repdeno", dec("1"), "repunit", StockFixture.unit(2, "1"));
        DynamicObject item = obj("mole", dec("1"), "deno", dec("4"));
        DynamicObject row = obj("qtynumerator", dec("1"), "qtydenominator", dec("1"));
        // Without calculation, the relation's own 1.5/1 comes back and the item and row are
        // ignored.
        assertEquals(Map.of("mole", dec("1.5"), "deno", dec("1")), StockCulUtils.calRepRes(rel, item, row, Map.of("isCalculate", false)));
        Map<String, BigDecimal> raw = StockCulUtils.calRepRes(rel, item, row, Map.of("isCalculate", true, "isReduction", false));
        assertEquals(0, dec("6").compareTo(raw.get("mole")));
        assertEquals(0, dec("1").compareTo(raw.get("deno")));
        // The raw product becomes 6/4, which reduction by the common divisor 2 turns into 3/2.
        rel.set("repdeno", dec("4"));
        assertEquals(Map.of("mole", dec("3.00"), "deno", dec("2.00")),
                StockCulUtils.calRepRes(rel, item, row, Map.of("isCalculate", true, "isReduction", true)));

        // the proportion of stock to replacement must be the same for every item
        Map<String, BigDecimal> stock = Map.of("a0", dec("2"), "a1", dec("1"), "b0", dec("4"), "b1", dec("1"));
        Map<String, Boolean> num = Map.of("isNeedNum", true);
        // Stock a 2/1 over replacement 1/1 is 2, and b 4/1 over 2/1 is also 2, so the proportions
        // match.
        assertTrue(StockCulUtils.isAlike(List.of("a", "b"), stock, Map.of("a0", dec("1"), "a1", dec("1"), "b0", dec("2"), "b1", dec("1")), num));
        Map<String, BigDecimal> rep = Map.of("a0", dec("1"), "a1", dec("1"), "b0", dec("3"), "b1", dec("1"));
        // For b, 4 over 3 no longer equals a's 2.
        assertFalse(StockCulUtils.isAlike(List.of("a", "b"), stock, rep, num));
        // Without isNeedNum, the differing proportions do not make the comparison fail.
        assertTrue(StockCulUtils.isAlike(List.of("a", "b"), stock, rep, Map.of("isNeedNum", false)));
        // A zero stock numerator makes even a single item unlike.
        assertFalse(StockCulUtils.isAlike(List.of("a"), Map.of("a0", dec("0"), "a1", dec("1")), rep, num));

        // keys of a replacement relation and of its items (with priority)
        DynamicObject m = basedata("bd_materialmftinfo", "masterid", basedata("bd_material", "id", 500L));
        DynamicObject aux = basedata("bd_auxproperty", "id", 3L);
        DynamicObject plan = set(BusinessDataServiceHelper.newDynamicObject("mpdm_replaceplan"), "material", m, "auxpty", aux);
        DynamicObject repRow = set(plan.getDynamicObjectCollection("repmaterentry").addNew(), "repmaterial", m, "reppriority", 2);
        Map<String, Boolean> both = Map.of("isNeedVer", true, "isNeedAuxp", true);
        // The plan reads as material 500, aux property 3 and an absent version as 0.
        assertEquals("50030", StockCulUtils.getReplaceCompareString(plan, both));
        // The replacement row reads as material 500, aux 0, version 0 and priority 2. Without
        // version and aux, only 500 and priority 2 remain.
        assertEquals("500002", StockCulUtils.getReplaceCompareString(repRow, both));
        assertEquals("5002", StockCulUtils.getReplaceCompareString(repRow, Map.of("isNeedVer", false, "isNeedAuxp", false)));

        // the newest enabled replacement config
        assertTrue(StockCulUtils.getRepConfigSet().isEmpty());
        config("1", 1000L, false);
        config("1", 3000L, true);
        config("0", 5000L, false);
        // The newest config, time 5000, is disabled, so the enabled config at time 3000 with every
        // flag true wins over the older one at time 1000. The result has 7 flags, with isNeedOrg
        // taken from createorg false.
        Map<String, Boolean> repConfig = StockCulUtils.getRepConfigSet();
        assertEquals(7, repConfig.size());
        assertTrue(repConfig.get("isNeedVer"));
        assertFalse(repConfig.get("isNeedOrg"));
    }

    /**
     * Saves a replacement config with the given enable value and modify time. Every rule flag is
     * set to the same value except createorg, which is always false.
     */
    private static void config(String enable, long time, boolean flag) {
        StockFixture.save(set(BusinessDataServiceHelper.newDynamicObject("mpdm_bomrepconfig"), "enable", enable,
                "modifytime", new Date(time), "createorg", false, "entrymaterial", flag, "entryver", flag, "auxproperties", flag,
                "numrate", flag, "isreduction", flag, "iscalculate", flag));
    }
}
