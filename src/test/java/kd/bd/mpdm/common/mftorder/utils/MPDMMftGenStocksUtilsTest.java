/*
 * Tests the quantity, date, field-state and lookup rules that MPDMMftGenStocksUtils applies to
 * pom_mftstock component lists. Static builders assemble orders, stocks, rows, calendars, BOM
 * allocations and work plans. Each test calls one entry point and checks the fields it derives.
 * Standard and demand quantity come from the order's base quantity and the row's numerator,
 * denominator, use ratio and scrap. Issue limits come from the high and low percent, and the
 * demand date comes from plan start, lead time and the org's work calendar. Every test starts from
 * StandIn.reset() plus the fixture declarations, so no records carry over.
 */
package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.dec;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Model;
import kd.bos.standin.Params;
import kd.bos.standin.StandIn;
import kd.bos.standin.View;

class MPDMMftGenStocksUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StockFixture.declare();
        Entities.basedata("bos_billtype").text("billformid").bool("isdefault");
        // Declares the calendar entity with dated work-day entries, which calendar() and the
        // demand-date tests use.
        Entities.basedata("mpdm_calendar").ref("org", "bos_org").entry("entryentity", e -> e.date("date").bool("isworkday"));
    }

    private static void eq(String expected, Object actual) {
        // Compares by value with compareTo, so scales such as 40 and 40.00 match.
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), () -> expected + " <> " + actual);
    }

    private static DynamicObject stockRow(Object... pairs) {
        // Each call makes a new stock to hold the row, so rows from different calls share no
        // parent.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("pom_mftstock")
                .getDynamicObjectCollection("stockentry").addNew();
        return set(row, pairs);
    }

    @Test
    void b1QuantityFormulas() {
        DynamicObject unit = StockFixture.unit(2, "1");
        // Type A scales by the base quantity: 1.0000 × 10 × 3 / 2 = 15.00 at the unit's 2
        // decimals; type B leaves out the 10, giving 1 × 3 / 2 = 1.50.
        BigDecimal std = MPDMMftGenStocksUtils.calculateStandQty(unit, "A", dec("1.0000"), dec("10"), dec("3"), dec("2"));
        assertEquals(dec("15.00"), std);
        assertEquals(dec("1.50"), MPDMMftGenStocksUtils.calculateStandQty(unit, "B", dec("1.0000"), dec("10"), dec("3"), dec("2")));
        // With loss counted, formula A divides by one minus the rate and adds the fixed scrap, 15
        // / 0.75 + 1 = 21.00; formula B multiplies, 15 × 1.25 + 1 = 19.75.
        assertEquals(dec("21.00"), MPDMMftGenStocksUtils.calculateDemadQty(unit, true, dec("15"), dec("0.25"), dec("1"), "A"));
        assertEquals(dec("19.75"), MPDMMftGenStocksUtils.calculateDemadQty(unit, true, dec("15"), dec("0.25"), dec("1"), "B"));
        DynamicObject row = stockRow("extraratioqty", 55, "actissueqty", 20, "rejectedqty", 5, "demandqty", 50);
        // Sendable is over-issue quantity − issued + rejected, 55 − 20 + 5 = 40; unissued uses the
        // demand instead, 50 − 20 + 5 = 35.
        eq("40", MPDMMftGenStocksUtils.aculCanSendQty(row));
        eq("35", MPDMMftGenStocksUtils.aculUnSendQty(row));
        DynamicObject wip = stockRow("actissueqty", 80, "feedingqty", 10, "rejectedqty", 5, "useqty", 60);
        // Work in progress is issued + fed − rejected − used, 80 + 10 − 5 − 60 = 25.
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
        // Both come out as 10 − 30 = −20, and only sendable then clamps the result to 0.
        eq("-20", MPDMMftGenStocksUtils.aculUnSendQty(row));
        row.set("iscannegative", true);
        eq("10", MPDMMftGenStocksUtils.aculActissueQty(row));
        // A missing unit gives round type 4, BigDecimal.ROUND_HALF_UP; a unit whose second fixture
        // argument is 3 gives ROUND_UP.
        assertEquals(4, MPDMMftGenStocksUtils.getRoundType(null));
        assertEquals(BigDecimal.ROUND_UP, MPDMMftGenStocksUtils.getRoundType(StockFixture.unit(2, "3")));
        // Only a string argument is mapped; the same number as an Integer gives the empty string.
        assertEquals("B", MPDMMftGenStocksUtils.getIssuemode("11050"));
        assertEquals("", MPDMMftGenStocksUtils.getIssuemode(11050));
    }

    /** A pom_mftstock form with one row of material, unit and the given row values. */
    private static Model stockForm(DynamicObject stock, Object... rowPairs) {
        // Adds the row to the given stock and wraps that stock in a Model, so model edits and
        // direct stock.set calls act on the same data, as quantityEditRefusals relies on.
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
        // Denominator 4 gives standard = 10 × 2 / 4 × 100% = 5.00; loss is off, so demand is 5.00;
        // the 10% limits give 5.5 sendable and 4.5 as the lower bound, and the head's
        // cansendqtyfield mirrors the row.
        MPDMMftGenStocksUtils.change4qtyRes("qtydenominator", dec("4"), model, 0, 0, view);
        eq("5.00", model.getValue("standqty", 0));
        eq("5.00", model.getValue("demandqty", 0));
        eq("5.5", model.getValue("extraratioqty", 0));
        eq("4.5", model.getValue("lackraitioqty", 0));
        eq("5.5", model.getValue("cansendqty", 0));
        eq("5.5", model.getValue("cansendqtyfield"));
        // an entered over-issue quantity turns back into a percent; one under the demand resets it
        model.setValue("extraratioqtyfield", dec("6"));
        // An entered 6 against demand 5 gives (6 − 5) / 5 = 20% as the high limit.
        MPDMMftGenStocksUtils.calHighLimit(0, model, view);
        eq("20", model.getValue("issinhighlimit", 0));
        model.setValue("extraratioqtyfield", dec("4"));
        MPDMMftGenStocksUtils.calHighLimit(0, model, view);
        // 4 is below demand 5, so the limit becomes 0 and the over-issue quantity falls back to
        // the demand.
        eq("0", model.getValue("issinhighlimit", 0));
        eq("5", model.getValue("extraratioqty", 0));
    }

    @Test
    void quantityEditRefusals() {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        Model model = stockForm(stock, "materialid", basedata("bd_materialmftinfo"), "qtytype", "A", "qtynumerator", 3);
        View view = new View("pom_mftstock", model);
        // On this bare row the edit is refused: one tip is shown and the numerator is cleared to
        // 0.
        MPDMMftGenStocksUtils.change4qtyRes("qtynumerator", dec("3"), model, 0, 0, view);
        assertEquals(1, view.getTips().size());
        eq("0", model.getValue("qtynumerator", 0));
        // without a transaction type the demand is 0
        model.setValue("materialunitid", StockFixture.unit(2, "1"), 0);
        stock.set("baseqty", dec("10"));
        set(stock.getDynamicObjectCollection("stockentry").get(0), "useratio", 100, "qtydenominator", 1);
        // The same edit now gives 10 × 3 / 1 × 100% = 30.00 standard.
        MPDMMftGenStocksUtils.change4qtyRes("qtynumerator", dec("3"), model, 0, 0, view);
        eq("30.00", model.getValue("standqty", 0));
        eq("0", model.getValue("demandqty", 0));
    }

    @Test
    void b5EnableFieldsAndBackflush() {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        DynamicObjectCollection rows = stock.getDynamicObjectCollection("stockentry");
        // The four rows are a plain row with pid 0, a row with a replace plan and pid 5, a row
        // with a replace plan and pid 0, and a BOM-extended row.
        DynamicObject plan = basedata("mpdm_replaceplan");
        set(rows.addNew(), "pid", "0");
        set(rows.addNew(), "replaceplan", plan, "pid", "5");
        set(rows.addNew(), "replaceplan", plan, "pid", "0");
        set(rows.addNew(), "isbomextend", true);
        stock.set("transactiontypeid", basedata("mpdm_transactproduct", "backflushtime", ""));
        Model model = new Model(stock);
        View view = new View("pom_mftstock", model);
        // Use ratio is editable only on row 1, the one with both a replace plan and a non-zero
        // pid.
        MPDMMftGenStocksUtils.setUseratioEnable(model, view);
        assertEquals(false, view.getEnable("useratio", 0));
        assertEquals(true, view.getEnable("useratio", 1));
        assertEquals(false, view.getEnable("useratio", 2));
        // Material stays editable on the plain row, quantity type is locked on the pid 5 row, and
        // the BOM-extended row's material is locked.
        MPDMMftGenStocksUtils.setMaterialEnable(model, view);
        assertEquals(true, view.getEnable("materialid", 0));
        assertEquals(false, view.getEnable("qtytype", 1));
        assertEquals(false, view.getEnable("materialid", 3));
        // Backflush mode B sets the row's backflushtime to A and enables the head field; mode A
        // blanks it to a single space and disables the field.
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
        // With the org's fwarehousesource parameter at 0, the row's warehouse and location come
        // from the order entry's work center.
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
        // An order entry without a work center clears both fields rather than keeping W1 and L1.
        MPDMMftGenStocksUtils.setStockEntryWarehouse(org, "pom_mftstock", model, 0);
        assertNull(model.getValue("warehouseid", 0));
        assertNull(model.getValue("location", 0));
    }

    @Test
    void b7OrderStatusText() {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        // Entry statuses C, B and A each give one text and pickstatus X gives none, hence three
        // segments, each followed by a slash.
        DynamicObject entry = set(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", 11L,
                "planstatus", "C", "taskstatus", "B", "bizstatus", "A", "pickstatus", "X");
        StockFixture.save(order);
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("orderentryid", basedata("pom_mftorderentry", "id", entry.getPkValue()));
        // The stock's order entry id 11 is resolved to the saved order's entry, whose statuses are
        // read.
        Model model = new Model(stock);
        MPDMMftGenStocksUtils.setOrderStatus(model, new View("pom_mftstock", model));
        assertEquals("下达/开工/正常/", model.getValue("orderstatus"));
        // Writing the status text does not mark the model as changed.
        assertEquals(false, model.isDataChanged());
    }

    private static java.util.Date day(String ymd) {
        return java.sql.Date.valueOf(ymd);
    }

    /** BOM 950 with entries 951 and 952, route R, and the allocation of BOM 950 on R; returns the order entry 31. */
    private static DynamicObject allocatedOrderEntry(String expendbomtime) {
        // Declares the BOM entity, then saves BOM 950, whose entries 951 and 952 are valid through
        // 2099 with quantity 1/1.
        StockFixture.declareBom();
        DynamicObject bom = BusinessDataServiceHelper.newDynamicObject("pdm_mftbom");
        bom.set("id", 950L);
        for (long id : new long[]{951L, 952L}) {
            set(bom.getDynamicObjectCollection("entry").addNew(), "id", id, "entryvaliddate", day("2024-01-01"),
                    "entryinvaliddate", day("2099-01-01"), "entryqtynumerator", 1, "entryqtydenominator", 1);
        }
        StockFixture.save(bom);
        DynamicObject route = basedata("pdm_route");
        // The allocation of BOM 950 on route R is effective during 2024 only, which
        // processAllocationOutsideValidity depends on.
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
        // Returns the entry as reloaded from the store, so it carries the saved route and expand
        // date.
        return BusinessDataServiceHelper.loadSingle(order.getPkValue(), "pom_mftorder")
                .getDynamicObjectCollection("treeentryentity").get(0);
    }

    @Test
    void b12ProcessAllocation() {
        // Allocated entry 951 comes first with its allocation's operation 0020 and quantity 3;
        // unallocated entry 952 follows with the route's operation 0010, quantity 2 and work plan
        // id 0.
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
        // Expand date 2025-03-01 is past the allocation's end, so the result is null; an empty BOM
        // id gives an empty list instead.
        assertNull(MPDMMftGenStocksUtils.getPromaterResult(entry, "950", new java.util.HashMap<>()));
        assertEquals(0, MPDMMftGenStocksUtils.getPromaterResult(entry, "", new java.util.HashMap<>()).size());
        assertNull(MPDMMftGenStocksUtils.getPromater(950L, 0L));
    }

    private static Date at(int month, int day, int hour) {
        // A local-time date in 2024, so it matches the calendar entries built with the same
        // helper.
        return Date.from(LocalDateTime.of(2024, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** A calendar of the org: the given days of March 2024, work days where the flag is true. */
    private static void calendar(DynamicObject org, Object... dayWork) {
        // Only the listed days get entries, each at midnight.
        DynamicObject cal = BusinessDataServiceHelper.newDynamicObject("mpdm_calendar");
        set(cal, "org", org, "enable", "1", "status", "C");
        for (int i = 0; i < dayWork.length; i += 2) {
            set(cal.getDynamicObjectCollection("entryentity").addNew(), "date", at(3, (Integer) dayWork[i], 0), "isworkday", dayWork[i + 1]);
        }
        StockFixture.save(cal);
    }

    private static DynamicObject tran(boolean isprocedure) {
        // isconsiderloss false keeps demand equal to standard in every test that uses this type.
        return basedata("mpdm_transactproduct", "isconsiderloss", false, "isprocedure", isprocedure, "stockmaterials", "A", "deduction", "");
    }

    /** An order with one entry (baseqty = qty), planned from March 1st 08:00 for 10 days. */
    private static DynamicObject order(DynamicObject org, long entryId, int baseqty) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        set(order, "billno", "MO-1", "org", org);
        set(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", entryId, "baseqty", baseqty, "qty", baseqty,
                "planbegintime", at(3, 1, 8), "planendtime", at(3, 11, 8));
        return order;
    }

    private static DynamicObject stock(DynamicObject tran, long orderEntryId, int oldBaseqty) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        // Stock S-001 in status A for order id "1" points at a new order entry that holds only the
        // given id; oldBaseqty is the base quantity before the change.
        return set(stock, "billno", "S-001", "billstatus", "A", "orderid", "1", "transactiontypeid", tran, "baseqty", oldBaseqty,
                "orderentryid", set(BusinessDataServiceHelper.newDynamicObject("pom_mftorderentry"), "id", orderEntryId));
    }

    /** A row {qtytype A, useratio 100, num/den, precision 2, limits 10/10, nothing issued}. */
    private static DynamicObject row(DynamicObject stock, DynamicObject unit, int num, Object... more) {
        // Sets every issue-side quantity to zero, both limits to 10% and the lead time to 1, so
        // the extra pairs override only what a test varies.
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        set(row, "qtytype", "A", "useratio", 100, "qtynumerator", num, "qtydenominator", 1, "materialunitid", unit,
                "issinhighlimit", 10, "issinlowlimit", 10, "fixscrap", 0, "scraprate", 0, "actissueqty", 0, "feedingqty", 0,
                "rejectedqty", 0, "scrapqty", 0, "leadtime", 1);
        return set(row, more);
    }

    @Test
    void b15RefreshStockAfterOrderChange() {
        DynamicObject org = basedata("bos_org", "number", "M1");
        // March 2nd and 3rd are off days and March 4th is a work day.
        calendar(org, 2, false, 3, false, 4, true);
        DynamicObject order = order(org, 11L, 20);
        DynamicObject entry = order.getDynamicObjectCollection("treeentryentity").get(0);
        DynamicObject stock = stock(tran(false), 11L, 10);
        DynamicObject row = row(stock, StockFixture.unit(2, "1"), 2);

        // Order base quantity 20 against the stock's old 10 gives standard = 20 × 2 / 1 = 40.00,
        // the same demand, limits 44 and 36, and 44 sendable.
        MPDMMftGenStocksUtils.updateStock4ManuChangeBillChange(order, entry, stock, false, false, List.of());

        assertEquals(dec("40.00"), row.getBigDecimal("standqty"));
        assertEquals(dec("40.00"), row.getBigDecimal("demandqty"));
        eq("44", row.get("extraratioqty"));
        eq("36", row.get("lackraitioqty"));
        eq("44", row.get("cansendqty"));
        eq("0", row.get("wipqty"));
        // March 2nd (plan start + 1 lead day) is no work day: the next work day, March 4th
        assertEquals(at(3, 4, 8), row.getDate("demanddate"));
        // The stock's head takes the new base quantity 20 and the order's bill number.
        eq("20", stock.get("baseqty"));
        assertEquals("MO-1", stock.getString("orderno"));
    }

    @Test
    void refreshSplitStockRowsWarehouseAndWorkPlan() {
        // Declares the work plan entity with its order entry reference and operation rows before
        // any plan is built.
        Entities.bill("sfc_manftech").ref("mftentryseq", "pom_mftorderentry").entry("oprentryentity", e -> e.text("oprno")
                .text("oprparent").text("oprstatus").bool("oprinvalid").ref("oprworkcenter", "mpdm_workcenter")
                .text("machiningtype").ref("supplier", "bd_supplier").ref("oproperation", "bd_operation")
                .ref("workstation", "mpdm_workstation").text("oprdescription").bool("beginworkbf")
                .datetime("oprplanbegintime").datetime("oprplanfinishtime"));
        DynamicObject org = basedata("bos_org", "number", "M2");
        // Only March 25th is a work day.
        calendar(org, 25, true);
        kd.bos.standin.Params.app("064+TL0DU6T9", (Long) org.getPkValue(), "fwarehousesource", "0");
        DynamicObject w1 = basedata("bd_warehouse", "number", "W1");
        DynamicObject center = basedata("mpdm_workcenter", "number", "WC", "warehouse", w1);
        DynamicObject order = order(org, 12L, 5);
        DynamicObject entry = order.getDynamicObjectCollection("treeentryentity").get(0);
        set(entry, "workcenter", center);
        DynamicObject stock = stock(tran(true), 12L, 5);
        DynamicObject src = BusinessDataServiceHelper.newDynamicObject("pom_mftorderentry");
        set(src, "id", 10L);
        // Giving the order entry a split source makes this a split stock; the plan below
        // references the same source entry.
        stock.getDynamicObject("orderentryid").set("srcsplitbillseq", src);
        DynamicObject unit = StockFixture.unit(2, "1");
        DynamicObject active = row(stock, unit, 1, "oprno", "0010", "processseq", "1", "leadtime", 20);
        DynamicObject done = row(stock, unit, 1, "oprno", "0020", "processseq", "1");
        // The free row has no operation, a numerator of 3 and backflush A.
        DynamicObject free = row(stock, unit, 3, "isbackflush", "A", "leadtime", 30);
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        set(plan, "mftentryseq", src);
        // Operation 0010 is in status B with a work center and times; 0020 is in status F.
        DynamicObjectCollection oprs = plan.getDynamicObjectCollection("oprentryentity");
        set(oprs.addNew(), "oprno", "0010", "oprparent", "1", "oprstatus", "B", "oprworkcenter", center, "machiningtype", "2",
                "oprdescription", "cut", "oprplanbegintime", at(3, 5, 8), "oprplanfinishtime", at(3, 6, 8));
        set(oprs.addNew(), "oprno", "0020", "oprparent", "1", "oprstatus", "F");

        MPDMMftGenStocksUtils.updateStock4ManuChangeBillChange(order, entry, stock, false, true, List.of(plan));

        // the finished operation's row leaves the split stock; the others are recalculated
        assertEquals(List.of(active, free), List.copyOf(stock.getDynamicObjectCollection("stockentry")));
        // With base quantity 5, the active row gets 5 × 1 = 5 and the free row gets 5 × 3 = 15.
        eq("5", active.get("standqty"));
        eq("15", free.get("standqty"));
        // Only the row on operation 0010, whose work center holds W1, gets a warehouse; the free
        // row gets none.
        assertEquals(w1.getPkValue(), active.getDynamicObject("warehouseid").getPkValue());
        assertNull(free.get("warehouseid"));
        // the work day after start + 20 days is past the plan end: capped; no work day after start + 30: the plan start
        assertEquals(at(3, 11, 8), active.getDate("demanddate"));
        assertEquals(at(3, 1, 8), free.getDate("demanddate"));

        // a work plan's operation gives the row its data and demand date (start + lead, capped at finish)
        set(active, "leadtime", 0, "cansendqty", 1);
        MPDMMftGenStocksUtils.updateMftStockEntry(active, plan);
        assertEquals("cut", active.getString("operationdesc"));
        assertEquals(center.getPkValue(), active.getDynamicObject("oprworkcenter").getPkValue());
        // With lead time 0 the date is the operation's planned begin, March 5th 08:00.
        assertEquals(at(3, 5, 8), active.getDate("demanddate"));
        set(active, "leadtime", 3);
        MPDMMftGenStocksUtils.updateMftStockEntry(active, plan);
        // With lead time 3 the date would be March 8th, past the operation's finish, so it becomes
        // March 6th 08:00.
        assertEquals(at(3, 6, 8), active.getDate("demanddate"));
    }

    @Test
    void b16RecalculateStockQtyBatch() {
        // Stock 7 starts with base quantity 0, so the result depends only on the order entry.
        DynamicObject stock = stock(tran(false), 11L, 0);
        stock.set("id", 7L);
        DynamicObject row = row(stock, StockFixture.unit(2, "1"), 2);
        DynamicObject entry = order(basedata("bos_org"), 11L, 5).getDynamicObjectCollection("treeentryentity").get(0);

        // Stock 7 is matched to its order entry through the map key; entry base quantity 5 ×
        // numerator 2 gives 10.00.
        Map<Long, String> result = MPDMMftGenStocksUtils.updateStockEntryQty("pom_mftorder", List.of(stock), Map.of(7L, entry));

        // A null value for the stock id means it was recalculated without error, as the orphan
        // case below contrasts.
        assertEquals(java.util.Collections.singletonMap(7L, null), result);
        assertEquals(dec("10.00"), row.getBigDecimal("standqty"));
        assertEquals(dec("10.00"), row.getBigDecimal("demandqty"));
        // The 10% limits give 11 and 9; unissued equals the demand of 10, and nothing is used or
        // in progress.
        eq("11", row.get("extraratioqty"));
        eq("9", row.get("lackraitioqty"));
        eq("11", row.get("cansendqty"));
        eq("10", row.get("unissueqty"));
        eq("0", row.get("useqty"));
        eq("0", row.get("wipqty"));
    }

    @Test
    void recalculateByOrderEntriesAndFindStocksByLinks() {
        // Declares head-level link rows on the stock, so that a stock can be tied to an order
        // entry through billhead_lk.
        StockFixture.headLinks("pom_mftstock");
        DynamicObject order = StockFixture.save(order(basedata("bos_org"), 11L, 5));
        DynamicObject tran = tran(false);
        DynamicObject unit = StockFixture.unit(2, "1");
        DynamicObject linked = stock(tran, 11L, 0);
        row(linked, unit, 2);
        // The linked stock's link names the treeentryentity table as source table, the saved order
        // as source bill and entry 11 as source row.
        DynamicObjectCollection links = linked.getDynamicObjectCollection("billhead_lk");
        set(links.addNew(), "billhead_lk_stableid", kd.bos.entity.EntityMetadataCache.loadTableDefine("pom_mftorder", "treeentryentity").getTableId(),
                "billhead_lk_sbillid", order.getPkValue(), "billhead_lk_sid", 11L);
        // The orphan points at entry 12, which the saved order does not contain, and it has no
        // link.
        DynamicObject orphan = stock(tran, 12L, 0);
        row(orphan, unit, 2);
        StockFixture.save(linked);
        StockFixture.save(orphan);

        Map<Long, String> result = MPDMMftGenStocksUtils.updateStockQtyByOrderId("pom_mftorder", "pom_mftstock", List.of(11L, 12L), true);

        // the stock whose order entry is not found fails alone and is not saved
        assertNull(result.get((Long) linked.getPkValue()));
        assertNotNull(result.get((Long) orphan.getPkValue()));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(linked.getPkValue(), "pom_mftstock");
        // The linked stock is saved with 5 × 2 = 10, while the orphan's row still shows 0 in the
        // store.
        eq("10", saved.getDynamicObjectCollection("stockentry").get(0).get("standqty"));
        eq("0", BusinessDataServiceHelper.loadSingle(orphan.getPkValue(), "pom_mftstock")
                .getDynamicObjectCollection("stockentry").get(0).get("standqty"));

        Map<Long, DynamicObject> found = MPDMMftGenStocksUtils.findStockDynByOrderId("pom_mftorder", "pom_mftstock", java.util.Set.of(11L));
        assertEquals(java.util.Set.of(11L), found.keySet());
        // Order entry 11 maps to the linked stock, found through its head link.
        assertEquals(linked.getPkValue(), found.get(11L).getPkValue());
    }

    @Test
    void b17DeleteOrderStocks() {
        DynamicObject tran = tran(false);
        StockFixture.save(stock(tran, 11L, 0));
        DynamicObject s2 = StockFixture.save(set(stock(tran, 11L, 0), "billno", "S-002", "billstatus", "C"));
        kd.bos.exception.KDBizException e = assertThrows(kd.bos.exception.KDBizException.class,
                () -> MPDMMftGenStocksUtils.deleteOrderStock(java.util.Set.of(11L), "pom_mftstock"));
        // The stock in status C blocks the whole delete: the message names S-002 and both stocks
        // remain.
        assertEquals("组件清单“S-002”不是暂存状态。", e.getMessage());
        assertEquals(2, kd.bos.standin.Store.all("pom_mftstock").size());

        StockFixture.save(set(s2, "billstatus", "A"));
        DynamicObject other = StockFixture.save(stock(tran, 12L, 0));
        // With S-002 back in status A, both stocks of entry 11 are deleted and the stock of entry
        // 12 stays.
        MPDMMftGenStocksUtils.deleteOrderStock(java.util.Set.of(11L), "pom_mftstock");
        assertEquals(List.of(other.getPkValue()), kd.bos.standin.Store.all("pom_mftstock").stream().map(DynamicObject::getPkValue).toList());
        // entries without stocks: nothing to do
        MPDMMftGenStocksUtils.deleteOrderStock(java.util.Set.of(99L), "prop_mftstock");
    }

    @Test
    void b18StockAndOrderLookups() {
        // pom_mroorder adds the workcard, customer and project properties; an empty entity name
        // does not.
        assertTrue(MPDMMftGenStocksUtils.selectStockProperties("pom_mroorder").contains("workcard,customer,project,"));
        assertFalse(MPDMMftGenStocksUtils.selectStockProperties("").contains("workcard"));
        assertEquals("id,orderentryid,orderentryid.id,orderentryid.workcenter", MPDMMftGenStocksUtils.selectStockHeadProp("pom_mftstock"));

        DynamicObject order = StockFixture.save(order(basedata("bos_org"), 11L, 5));
        DynamicObject stock = StockFixture.save(stock(tran(false), 11L, 0));
        StockFixture.save(set(stock(tran(false), 12L, 0), "billno", "S-009"));
        // The lookup uses order id "1" and order entry 11, matching the order id as the string
        // stored on the stock.
        assertEquals(stock.getPkValue(), MPDMMftGenStocksUtils.getOrderStock("1", 11L, "pom_mftstock", "pom_mftorder").getPkValue());
        assertEquals("S-009", MPDMMftGenStocksUtils.getOrderStock(1L, "12", "pom_mftstock").getString("billno"));
        // Order id "2" matches no stock, so the result is null.
        assertNull(MPDMMftGenStocksUtils.getOrderStockBySelectProperties("2", 11L, "pom_mftstock", "id"));

        DynamicObject[] orders = MPDMMftGenStocksUtils.getManufactureOrderByIds("pom_mftorder", new String[] {order.getPkValue().toString()});
        assertEquals(1, orders.length);
        DynamicObject entry = MPDMMftGenStocksUtils.getManuEntryByEntryID(orders[0], "11");
        eq("5", entry.get("baseqty"));
        // Entry 12 is not on this order, so the result is null; an empty id array gives an empty
        // result.
        assertNull(MPDMMftGenStocksUtils.getManuEntryByEntryID(orders[0], "12"));
        assertEquals(0, MPDMMftGenStocksUtils.getManufactureOrderByIds("pom_mftorder", new String[0]).length);
    }

    @Test
    void b21ServiceHelpers() {
        DynamicObject stock = stock(tran(false), 11L, 0);
        // Without a registered code rule there is no number; after Params.codeRule the number is
        // the form id followed by a six-digit sequence.
        assertNull(MPDMMftGenStocksUtils.getAutoNumber(stock, "1", "pom_mftstock"));
        kd.bos.standin.Params.codeRule("pom_mftstock");
        assertEquals("pom_mftstock-000001", MPDMMftGenStocksUtils.getAutoNumber(stock, "1", "pom_mftstock"));
        // The result is 0 until a bos_billtype record for the form is marked as default.
        assertEquals(0L, MPDMMftGenStocksUtils.getDefalutBillType("pom_mftstock"));
        DynamicObject billType = basedata("bos_billtype", "billformid", "pom_mftstock", "isdefault", true);
        assertEquals(billType.getPkValue(), MPDMMftGenStocksUtils.getDefalutBillType("pom_mftstock"));

        DynamicObject pcs = StockFixture.unit(4, "1");
        Long pcsId = (Long) pcs.getPkValue();
        kd.bos.standin.BaseData.unitConv(null, 5L, pcsId, dec("1"), dec("3"));
        // The same unit gives 1, and the registered pair from 5 to pcs at 1:3 gives 1/3 at the
        // target unit's 4 decimals, 0.3333. Unit 6, which has no conversion, gives 0, and so does
        // a null first argument.
        assertEquals(BigDecimal.ONE, MPDMMftGenStocksUtils.getUnitRateConvert(1L, 5L, 5L));
        assertEquals(dec("0.3333"), MPDMMftGenStocksUtils.getUnitRateConvert(1L, 5L, pcsId));
        assertEquals(BigDecimal.ZERO, MPDMMftGenStocksUtils.getUnitRateConvert(1L, 6L, pcsId));
        assertEquals(BigDecimal.ZERO, MPDMMftGenStocksUtils.getUnitRateConvert(null, 5L, pcsId));

        // owners: the owner orgs related to the org, else its company; the org itself when it is an accounting org
        kd.bos.standin.Org.relation("10", 900L, "05", 100L, false);
        // Org 100 has an owner relation of view 10 to 900, so 900 is its owner; org 200 has none
        // and takes 901 from the map that CommonHelperService returns.
        assertEquals(List.of(900L), MPDMMftGenStocksUtils.getOwners(100L));
        StandIn.register("dispatch:mpscmm/msbd/CommonHelperService", (StandIn.Handler) (m, a) -> Map.of(200L, 901L));
        assertEquals(List.of(901L), MPDMMftGenStocksUtils.getOwners(200L));
        Entities.basedata("bos_org").bool("fisaccounting");
        DynamicObject acct = basedata("bos_org", "fisaccounting", true);
        StandIn.register("dispatch:mpscmm/msbd/CommonHelperService", (StandIn.Handler) (m, a) -> Map.of());
        // An org flagged fisaccounting is its own owner in the F7 list; a null org gives an empty
        // list.
        assertEquals(List.of(acct.getPkValue()), MPDMMftGenStocksUtils.getOwnersF7((Long) acct.getPkValue()));
        assertEquals(List.of(), MPDMMftGenStocksUtils.getOwnersF7(null));

        kd.bos.entity.botp.runtime.ConvertOperationResult push = new kd.bos.entity.botp.runtime.ConvertOperationResult(false, "push: ",
                List.of(new kd.bos.entity.botp.runtime.SourceBillReport(1L, null), new kd.bos.entity.botp.runtime.SourceBillReport(2L, "no rows")),
                List.of());
        // Only reports with a message add text; the null one adds nothing, so the result is the
        // prefix plus "no rows".
        assertEquals("push: no rows", MPDMMftGenStocksUtils.getErrByRes(push));
    }
}
