package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.dec;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Model;
import kd.bos.standin.Params;
import kd.bos.standin.StandIn;
import kd.bos.standin.View;

class MPDMMftGenStocksUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StockFixture.declare();
    }

    private static void eq(String expected, Object actual) {
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), () -> expected + " <> " + actual);
    }

    private static DynamicObject stockRow(Object... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("pom_mftstock")
                .getDynamicObjectCollection("stockentry").addNew();
        return set(row, pairs);
    }

    @Test
    void b1QuantityFormulas() {
        DynamicObject unit = StockFixture.unit(2, "1");
        BigDecimal std = MPDMMftGenStocksUtils.calculateStandQty(unit, "A", dec("1.0000"), dec("10"), dec("3"), dec("2"));
        assertEquals(dec("15.00"), std);
        assertEquals(dec("1.50"), MPDMMftGenStocksUtils.calculateStandQty(unit, "B", dec("1.0000"), dec("10"), dec("3"), dec("2")));
        assertEquals(dec("21.00"), MPDMMftGenStocksUtils.calculateDemadQty(unit, true, dec("15"), dec("0.25"), dec("1"), "A"));
        assertEquals(dec("19.75"), MPDMMftGenStocksUtils.calculateDemadQty(unit, true, dec("15"), dec("0.25"), dec("1"), "B"));
        DynamicObject row = stockRow("extraratioqty", 55, "actissueqty", 20, "rejectedqty", 5, "demandqty", 50);
        eq("40", MPDMMftGenStocksUtils.aculCanSendQty(row));
        eq("35", MPDMMftGenStocksUtils.aculUnSendQty(row));
        DynamicObject wip = stockRow("actissueqty", 80, "feedingqty", 10, "rejectedqty", 5, "useqty", 60);
        eq("25", MPDMMftGenStocksUtils.aculWIPQty(wip));
    }

    @Test
    void quantityRulesAndEdges() {
        DynamicObject unit = StockFixture.unit(0, "2");
        // a zero denominator is refused whatever the type
        assertThrows(KDBizException.class,
                () -> MPDMMftGenStocksUtils.calculateStandQty(unit, "B", BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ZERO));
        // precision 0 rounding down: 10 x 1 x 1 / 3 = 3
        assertEquals(dec("3"), MPDMMftGenStocksUtils.calculateStandQty(unit, "C", BigDecimal.ONE, dec("10"), BigDecimal.ONE, dec("3")));
        // zero standard quantity forces zero demand even with a fixed scrap; loss not counted keeps standard
        eq("0", MPDMMftGenStocksUtils.calculateDemadQty(unit, true, BigDecimal.ZERO, dec("0.1"), dec("5"), "B"));
        eq("7", MPDMMftGenStocksUtils.calculateDemadQty(unit, false, dec("7"), dec("0.5"), dec("5"), "A"));
        // scrap rate 1 with formula A falls back to the standard quantity
        eq("7", MPDMMftGenStocksUtils.calculateDemadQty(unit, true, dec("7"), BigDecimal.ONE, dec("5"), "A"));
        // sendable never goes below zero, unissued may
        DynamicObject row = stockRow("extraratioqty", 10, "actissueqty", 30, "demandqty", 10);
        eq("0", MPDMMftGenStocksUtils.aculCanSendQty(row));
        eq("-20", MPDMMftGenStocksUtils.aculUnSendQty(row));
        row.set("iscannegative", true);
        eq("10", MPDMMftGenStocksUtils.aculActissueQty(row));
        assertEquals(4, MPDMMftGenStocksUtils.getRoundType(null));
        assertEquals(BigDecimal.ROUND_UP, MPDMMftGenStocksUtils.getRoundType(StockFixture.unit(2, "3")));
        assertEquals("B", MPDMMftGenStocksUtils.getIssuemode("11050"));
        assertEquals("", MPDMMftGenStocksUtils.getIssuemode(11050));
    }

    /** A pom_mftstock form with one row of material, unit and the given row values. */
    private static Model stockForm(DynamicObject stock, Object... rowPairs) {
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        set(row, rowPairs);
        return new Model(stock);
    }

    @Test
    void b4QuantityEditOnRow() {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("baseqty", dec("10"));
        stock.set("transactiontypeid", basedata("mpdm_transactproduct", "isconsiderloss", false));
        Model model = stockForm(stock, "materialid", basedata("bd_materialmftinfo"), "materialunitid", StockFixture.unit(2, "1"),
                "qtytype", "A", "useratio", 100, "qtynumerator", 2, "issinhighlimit", 10, "issinlowlimit", 10);
        View view = new View("pom_mftstock", model);
        MPDMMftGenStocksUtils.change4qtyRes("qtydenominator", dec("4"), model, 0, 0, view);
        eq("5.00", model.getValue("standqty", 0));
        eq("5.00", model.getValue("demandqty", 0));
        eq("5.5", model.getValue("extraratioqty", 0));
        eq("4.5", model.getValue("lackraitioqty", 0));
        eq("5.5", model.getValue("cansendqty", 0));
        eq("5.5", model.getValue("cansendqtyfield"));
        // an entered over-issue quantity turns back into a percent; one under the demand resets it
        model.setValue("extraratioqtyfield", dec("6"));
        MPDMMftGenStocksUtils.calHighLimit(0, model, view);
        eq("20", model.getValue("issinhighlimit", 0));
        model.setValue("extraratioqtyfield", dec("4"));
        MPDMMftGenStocksUtils.calHighLimit(0, model, view);
        eq("0", model.getValue("issinhighlimit", 0));
        eq("5", model.getValue("extraratioqty", 0));
    }

    @Test
    void quantityEditRefusals() {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        Model model = stockForm(stock, "materialid", basedata("bd_materialmftinfo"), "qtytype", "A", "qtynumerator", 3);
        View view = new View("pom_mftstock", model);
        MPDMMftGenStocksUtils.change4qtyRes("qtynumerator", dec("3"), model, 0, 0, view);
        assertEquals(1, view.getTips().size());
        eq("0", model.getValue("qtynumerator", 0));
        // without a transaction type the demand is 0
        model.setValue("materialunitid", StockFixture.unit(2, "1"), 0);
        stock.set("baseqty", dec("10"));
        set(stock.getDynamicObjectCollection("stockentry").get(0), "useratio", 100, "qtydenominator", 1);
        MPDMMftGenStocksUtils.change4qtyRes("qtynumerator", dec("3"), model, 0, 0, view);
        eq("30.00", model.getValue("standqty", 0));
        eq("0", model.getValue("demandqty", 0));
    }

    @Test
    void b5EnableFieldsAndBackflush() {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        DynamicObjectCollection rows = stock.getDynamicObjectCollection("stockentry");
        DynamicObject plan = basedata("mpdm_replaceplan");
        set(rows.addNew(), "pid", "0");
        set(rows.addNew(), "replaceplan", plan, "pid", "5");
        set(rows.addNew(), "replaceplan", plan, "pid", "0");
        set(rows.addNew(), "isbomextend", true);
        stock.set("transactiontypeid", basedata("mpdm_transactproduct", "backflushtime", ""));
        Model model = new Model(stock);
        View view = new View("pom_mftstock", model);
        MPDMMftGenStocksUtils.setUseratioEnable(model, view);
        assertEquals(false, view.getEnable("useratio", 0));
        assertEquals(true, view.getEnable("useratio", 1));
        assertEquals(false, view.getEnable("useratio", 2));
        MPDMMftGenStocksUtils.setMaterialEnable(model, view);
        assertEquals(true, view.getEnable("materialid", 0));
        assertEquals(false, view.getEnable("qtytype", 1));
        assertEquals(false, view.getEnable("materialid", 3));
        MPDMMftGenStocksUtils.setbackflush("B", 0, model, view, true);
        assertEquals("A", model.getValue("backflushtime", 0));
        assertEquals(true, view.getEnable("backflushtimefield"));
        MPDMMftGenStocksUtils.setbackflush("A", 1, model, view, true);
        assertEquals(" ", model.getValue("backflushtime", 1));
        assertEquals(false, view.getEnable("backflushtimefield"));
    }

    @Test
    void b6DefaultWarehouse() {
        DynamicObject org = basedata("bos_org");
        Params.app("064+TL0DU6T9", (Long) org.getPkValue(), "fwarehousesource", "0");
        DynamicObject w1 = basedata("bd_warehouse", "number", "W1");
        DynamicObject l1 = basedata("bd_location", "number", "L1");
        DynamicObject wc1 = basedata("mpdm_workcenter", "warehouse", w1, "location", l1);
        DynamicObject orderEntry = basedata("pom_mftorderentry", "workcenter", wc1);
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("org", org);
        stock.set("orderentryid", orderEntry);
        Model model = stockForm(stock, "materialid", basedata("bd_materialmftinfo"));
        MPDMMftGenStocksUtils.setStockEntryWarehouse(org, "pom_mftstock", model, 0);
        assertEquals(w1.getPkValue(), ((DynamicObject) model.getValue("warehouseid", 0)).getPkValue());
        assertEquals(l1.getPkValue(), ((DynamicObject) model.getValue("location", 0)).getPkValue());
        stock.set("orderentryid", basedata("pom_mftorderentry"));
        MPDMMftGenStocksUtils.setStockEntryWarehouse(org, "pom_mftstock", model, 0);
        assertNull(model.getValue("warehouseid", 0));
        assertNull(model.getValue("location", 0));
    }

    @Test
    void b7OrderStatusText() {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        DynamicObject entry = set(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", 11L,
                "planstatus", "C", "taskstatus", "B", "bizstatus", "A", "pickstatus", "X");
        StockFixture.save(order);
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("orderentryid", basedata("pom_mftorderentry", "id", entry.getPkValue()));
        Model model = new Model(stock);
        MPDMMftGenStocksUtils.setOrderStatus(model, new View("pom_mftstock", model));
        assertEquals("下达/开工/正常/", model.getValue("orderstatus"));
        assertEquals(false, model.isDataChanged());
    }

    private static java.util.Date day(String ymd) {
        return java.sql.Date.valueOf(ymd);
    }

    /** BOM 950 with entries 951 and 952, route R, and the allocation of BOM 950 on R; returns the order entry 31. */
    private static DynamicObject allocatedOrderEntry(String expendbomtime) {
        StockFixture.declareBom();
        DynamicObject bom = BusinessDataServiceHelper.newDynamicObject("pdm_mftbom");
        bom.set("id", 950L);
        for (long id : new long[]{951L, 952L}) {
            set(bom.getDynamicObjectCollection("entry").addNew(), "id", id, "entryvaliddate", day("2024-01-01"),
                    "entryinvaliddate", day("2099-01-01"), "entryqtynumerator", 1, "entryqtydenominator", 1);
        }
        StockFixture.save(bom);
        DynamicObject route = basedata("pdm_route");
        DynamicObject dtb = BusinessDataServiceHelper.newDynamicObject("pdm_promaterdtb");
        set(dtb, "bom", bom, "route", route, "effectdate", day("2024-01-01"), "invaliddate", day("2024-12-31"), "distribut", "1002");
        set(dtb.getDynamicObjectCollection("workprocedure").addNew(), "operationno", "0010", "processseq", "1");
        set(dtb.getDynamicObjectCollection("dtbmaterentry").addNew(), "dtballocatbomid", 950L, "dtballocatbomentryid", 951L,
                "dtballocatqty", 3, "dtballocatqtydeno", 1, "dtballocatoperationno", "0020", "dtballocatprocessseq", "1");
        set(dtb.getDynamicObjectCollection("notallocatentry").addNew(), "nallocatbomid", 950L, "nallocatbomentryid", 952L,
                "nallocatqty", 2, "nallocatqtydeno", 1);
        // an unallocated row with quantity 0 is left out
        set(dtb.getDynamicObjectCollection("notallocatentry").addNew(), "nallocatbomid", 950L, "nallocatbomentryid", 951L,
                "nallocatqty", 0, "nallocatqtydeno", 1);
        StockFixture.save(dtb);
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        order.set("transactiontype", basedata("mpdm_transactproduct", "showjump", false, "stockmaterials", "A"));
        set(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", 31L, "processroute", route,
                "expendbomtime", day(expendbomtime));
        StockFixture.save(order);
        return BusinessDataServiceHelper.loadSingle(order.getPkValue(), "pom_mftorder")
                .getDynamicObjectCollection("treeentryentity").get(0);
    }

    @Test
    void b12ProcessAllocation() {
        java.util.List<kd.bd.mpdm.common.mftorder.entity.Promater> res =
                MPDMMftGenStocksUtils.getPromaterResult(allocatedOrderEntry("2024-06-01"), "950", new java.util.HashMap<>());
        assertEquals(2, res.size());
        assertEquals("0020", res.get(0).getOprno());
        assertEquals("1", res.get(0).getProcessseq());
        assertEquals(951L, res.get(0).getBomEntry().getPkValue());
        eq("3", res.get(0).getBomEntry().getBigDecimal("entryqtynumerator"));
        assertEquals("0010", res.get(1).getOprno());
        assertEquals(952L, res.get(1).getBomEntry().getPkValue());
        eq("2", res.get(1).getBomEntry().getBigDecimal("entryqtynumerator"));
        assertEquals(0L, res.get(1).getWorkplanid());
    }

    @Test
    void processAllocationOutsideValidity() {
        DynamicObject entry = allocatedOrderEntry("2025-03-01");
        assertNull(MPDMMftGenStocksUtils.getPromaterResult(entry, "950", new java.util.HashMap<>()));
        assertEquals(0, MPDMMftGenStocksUtils.getPromaterResult(entry, "", new java.util.HashMap<>()).size());
        assertNull(MPDMMftGenStocksUtils.getPromater(950L, 0L));
    }
}
