/*
 * Tests StockChangeUtils on stock-change bills and the production stock bills they change. It
 * covers mapping entity names, building stock filters, filling a row from a chosen stock, writing
 * change logs after an operation and finding stock numbers that already have change bills. setUp
 * opens the referenced types and declares both change bill types with the same head and stockentry
 * fields. It also declares the stock bill and the log bill, whose entry remark holds 3 characters.
 * The helpers save bills, so lookups by stock number find them.
 */
package kd.bd.mpdm.common.stockchange.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Model;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;
import kd.bos.standin.View;

class StockChangeUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"bos_org", "bd_material", "bd_measureunits", "mpdm_transactproduct", "pom_mftorder_entry", "mpdm_productline", "bd_warehouse", "pom_mftstockf7", "prop_mftstock", "bos_user"}) {
            Entities.entity(open).type().setOpen(true);
        }
        for (String change : new String[] {"pom_xmftstock", "prop_xmftstock"}) {
            Entities.bill(change).ref("org", "bos_org").ref("transactiontypeid", "mpdm_transactproduct")
                    .text("reason").ref("creator", "bos_user").datetime("createtime").ref("suppliertop", "bd_supplier")
                    .ref("warehousefield", "bd_warehouse").ref("locationfield", "bd_location").text("backflushtimefield")
                    .date("demanddatefield")
                    .entry("stockentry", e -> e.text("stockno").text("entrychangetype").ref("materialid", "bd_material")
                            .ref("materialunitid", "bd_measureunits").text("qtytype").decimal("useratio").text("remark")
                            .ref("entryidf", "pom_mftstockf7").text("stockentryid").text("stockid")
                            .decimal("productbaseqty").ref("productbaseunit", "bd_measureunits")
                            .ref("producttransid", "mpdm_transactproduct").ref("entryorderentryid", "pom_mftorder_entry")
                            .text("entryorderno").ref("prodeptorgid", "bos_org").ref("productno", "bd_material")
                            .text("backflushtime").decimal("qtynumerator").decimal("standqty").decimal("demandqty")
                            .ref("entryproductline", "mpdm_productline").text("rework").date("demanddate")
                            .text("isbackflush").text("productconfiguredcode").ref("warehouseid", "bd_warehouse")
                            .ref("location", "bd_location"));
        }
        Entities.bill("pom_mftorder").entry("treeentryentity", e -> e.decimal("qty"));
        Entities.bill("pom_mftstock").ref("org", "bos_org").entry("stockentry",
                e -> e.ref("materialid", "bd_material").text("qtytype").decimal("useratio").text("remark"));
        Entities.bill("pom_xmftstocklog").text("stockchangeid").text("stockchangeentryid").text("changeno")
                .ref("org", "bos_org").ref("creator", "bos_user").datetime("createtime").text("reason")
                .ref("entryidf", "pom_mftstockf7").text("stockno").text("stockentryid").text("stockid")
                .text("stockchangeentryseq").entry("entryentity", e -> e.ref("materialid", "bd_material")
                        .text("entrychangetype").text("qtytype").decimal("useratio").text("remark", 3));
    }

    /**
     * Builds an unsaved object with the given id and name/value pairs, mostly used as a reference
     * value.
     */
    private static DynamicObject ref(String entity, long id, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A saved change bill with one row of the given stock number. */
    private static DynamicObject changeBill(String billno, String status, String stockNo, String changeType) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_xmftstock");
        bill.set("billno", billno);
        bill.set("billstatus", status);
        bill.set("org", ref("bos_org", 1));
        bill.set("reason", "r");
        DynamicObject row = bill.getDynamicObjectCollection("stockentry").addNew();
        row.set("seq", 1);
        row.set("stockno", stockNo);
        row.set("entrychangetype", changeType);
        row.set("materialid", ref("bd_material", 81));
        row.set("materialunitid", ref("bd_measureunits", 5, "precision", 2));
        row.set("qtytype", "A");
        row.set("useratio", new BigDecimal("100"));
        row.set("remark", "ab");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /**
     * A saved stock bill whose single entry remark "old" is what a changed row's log combines with
     * the new remark.
     */
    private static DynamicObject stock(String billno) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("billno", billno);
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        row.set("remark", "old");
        SaveServiceHelper.save(new DynamicObject[] {stock});
        return stock;
    }

    @Test
    void c7EntityNameMapping() {
        // Argument pair (3, 1) maps the change bill to pom_mftstock. Index 9 has no mapping: the
        // three-argument form throws with a message starting with the inputs, while the
        // four-argument form returns its default. An unmapped source entity also returns the
        // default.
        assertEquals("pom_mftstock", StockChangeUtils.getEntityName(3, 1, "pom_xmftstock"));
        KDBizException e = assertThrows(KDBizException.class, () -> StockChangeUtils.getEntityName(3, 9, "pom_xmftstock"));
        assertTrue(e.getMessage().startsWith("根据3pom_xmftstock获取9失败"), e.getMessage());
        assertEquals("dflt", StockChangeUtils.getEntityName(3, 9, "pom_xmftstock", "dflt"));
        assertEquals("dflt", StockChangeUtils.getEntityName(1, 2, "om_componentlist", "dflt"));
        assertEquals("prop_mftstockf7", StockChangeUtils.getEntityName(1, 5, "prop_mftstock"));
    }

    @Test
    void c8StockFilterAndFillIn() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("prop_xmftstock");
        bill.set("transactiontypeid", ref("mpdm_transactproduct", 31));
        bill.set("org", ref("bos_org", 1));
        Model model = new Model(bill);
        // With transaction type 31 and org 1 set on a prop_xmftstock bill, there are 8 filters,
        // one of them on transactiontypeid.id with 31. The no-argument form gives 4.
        List<QFilter> filters = StockChangeUtils.getStockFilter(model);
        assertEquals(8, filters.size());
        Set<String> texts = filters.stream().map(QFilter::toString).collect(Collectors.toSet());
        assertTrue(texts.stream().anyMatch(t -> t.contains("transactiontypeid.id") && t.contains("31")), texts::toString);
        assertEquals(4, StockChangeUtils.getStockFilter().size());
        // pom_xmftstock without org and type: still 5 filters (id 0)
        assertEquals(5, StockChangeUtils.getStockFilter(new Model(BusinessDataServiceHelper.newDynamicObject("pom_xmftstock"))).size());

        // fill a row from a chosen stock
        SaveServiceHelper.save(new DynamicObject[] {ref("bd_warehouse", 61, "isopenlocation", true)});
        DynamicObject row = bill.getDynamicObjectCollection("stockentry").addNew();
        row.set("materialid", ref("bd_material", 81));
        row.set("isbackflush", "B");
        row.set("warehouseid", 61L);
        row.set("qtynumerator", BigDecimal.TEN);
        DynamicObject stock = ref("prop_mftstock", 900, "billno", "S001", "baseqty", new BigDecimal("10"),
                "productid", ref("bd_material", 81), "transactiontypeid", ref("mpdm_transactproduct", 31, "backflushtime", "X"),
                "orderentryid", ref("prop_mftorder_entry", 5, "planbegintime", new Date(0)), "productline", ref("mpdm_productline", 3));
        View view = new View("prop_xmftstock", model);
        // With both int arguments 0, row 0 is filled. The stock id and number come from the stock,
        // the backflush time from its transaction type and the demand date from the order entry's
        // plan begin time. qtynumerator is reset to zero, and the head gets warehouse 61 and
        // backflush time X.
        StockChangeUtils.setStockInfo(stock, 0, 0, model, view);
        assertEquals("900", row.getString("stockid"));
        assertEquals("S001", row.getString("stockno"));
        assertEquals("true", row.getString("rework"));
        assertEquals("X", row.getString("backflushtime"));
        assertEquals(new Date(0), row.get("demanddate"));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("qtynumerator")));
        assertEquals(3L, row.getDynamicObject("entryproductline").getPkValue());
        assertEquals(61L, bill.getDynamicObject("warehousefield").getPkValue());
        assertEquals("X", bill.getString("backflushtimefield"));
        assertEquals(Boolean.TRUE, view.getEnable("locationfield"));
        // clearing
        StockChangeUtils.setStockInfo(null, 0, 0, model, view);
        assertEquals("", row.getString("stockno"));
        assertNull(row.get("entryproductline"));
    }

    @Test
    void c9ChangeLogAfterOperation() {
        stock("S001");
        DynamicObject bill = changeBill("BG001", "B", "S001", "A");
        // an earlier log of this bill is replaced
        DynamicObject old = BusinessDataServiceHelper.newDynamicObject("pom_xmftstocklog");
        old.set("stockchangeid", bill.getPkValue().toString());
        // The older log is saved first so afterLog has a log with this bill's id to replace.
        SaveServiceHelper.save(new DynamicObject[] {old});

        // Only one log remains afterwards, so the older log with a matching stockchangeid is
        // removed. The new log's billstatus is "A" even though the bill's status is "B".
        StockChangeUtils.afterLog(new AfterOperationArgs(new DynamicObject[] {bill}));
        List<DynamicObject> logs = Store.all("pom_xmftstocklog");
        assertEquals(1, logs.size());
        DynamicObject log = logs.get(0);
        assertEquals("BG001", log.getString("changeno"));
        assertEquals("A", log.getString("billstatus"));
        assertEquals("S001", log.getString("stockno"));
        // The row's seq 1 is stored in the log as the text "1".
        assertEquals("1", log.getString("stockchangeentryseq"));
        assertEquals("r", log.getString("reason"));
        DynamicObject entry = log.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(81L, entry.getDynamicObject("materialid").getPkValue());
        assertEquals("A", entry.getString("entrychangetype"));
        assertEquals("A", entry.getString("qtytype"));
        assertEquals(0, new BigDecimal("100").compareTo(entry.getBigDecimal("useratio")));
        assertEquals("ab", entry.getString("remark"));
    }

    @Test
    void changeLogRemarkCutAndMissingStock() {
        DynamicObject stock = stock("S001");
        DynamicObject bill = changeBill("BG001", "B", "S001", "B");
        DynamicObject row = bill.getDynamicObjectCollection("stockentry").get(0);
        Object stockEntryId = stock.getDynamicObjectCollection("stockentry").get(0).getPkValue();
        // Points the changed row at the stock's entry so the log can read that entry's old remark.
        row.set("entryidf", ref("pom_mftstockf7", (Long) stockEntryId));
        StockChangeUtils.afterLog(new AfterOperationArgs(new DynamicObject[] {bill}));
        // "old->ab" cut to the log column's 3 characters
        String remark = Store.all("pom_xmftstocklog").get(0).getDynamicObjectCollection("entryentity").get(0).getString("remark");
        // The log's remark column was declared with length 3 in setUp, so the combined text is cut
        // to its first 3 characters.
        assertEquals(3, remark.length());
        assertTrue("old->ab".startsWith(remark), remark);

        // S404 has no saved stock bill. afterLog needs a stock bill for each row's stock number
        // and throws NullPointerException without one.
        DynamicObject orphan = changeBill("BG002", "B", "S404", "A");
        assertThrows(NullPointerException.class,
                () -> StockChangeUtils.afterLog(new AfterOperationArgs(new DynamicObject[] {orphan})));
    }

    @Test
    void c10StockChangeLookups() {
        // BG002 has status A and BG003 has status C. Only S001 appears in the maps below, so bills
        // with status C are left out.
        changeBill("BG002", "A", "S001", "A");
        changeBill("BG003", "C", "S002", "A");
        DynamicObject mine = BusinessDataServiceHelper.newDynamicObject("pom_xmftstock");
        for (String no : new String[] {"S001", "S002", ""}) {
            mine.getDynamicObjectCollection("stockentry").addNew().set("stockno", no);
        }
        DynamicObject[] bills = {mine};
        // The empty stock number in the third row is ignored, and each map key is a stock number
        // from the passed bills.
        Map<String, Boolean> unaudited = StockChangeUtils.getStockNoChangeMap(bills, "pom_xmftstock");
        assertEquals(Collections.singletonMap("S001", true), unaudited);
        assertEquals(Collections.singletonMap("S001", "BG002"), StockChangeUtils.getStockNoChangeBillnoMap(bills, "pom_xmftstock"));
        DynamicObject row = mine.getDynamicObjectCollection("stockentry").get(0);
        // True when the row's stock number is a key of the map; S002 is not, so the next check is
        // false.
        assertTrue(StockChangeUtils.changeExistUnAuditChange(row, unaudited));
        assertFalse(StockChangeUtils.changeExistUnAuditChange(mine.getDynamicObjectCollection("stockentry").get(1), unaudited));
        // An empty map gives null for the bill number.
        assertNull(StockChangeUtils.changeExistUnAuditChangeBillno(mine.getDynamicObjectCollection("stockentry").get(1),
                new HashMap<>()));

        // Entry field names come from the stockentry declaration in setUp.
        Set<String> fields = StockChangeUtils.getAllStockEentryFields("pom_xmftstock");
        assertTrue(fields.containsAll(Arrays.asList("materialid", "qtytype", "useratio", "remark")));
        assertFalse(StockChangeUtils.getAllStockFields("pom_xmftstock").contains("stockentry"));
        // The select string lists entry fields with the stockentry prefix and ends with the
        // entry's pid.
        assertTrue(StockChangeUtils.selectStockProperties("pom_xmftstock").endsWith(",stockentry.remark,stockentry.pid"));
        stock("S001");
        // Only S001 has a saved stock bill, so it is the only key found.
        assertEquals(Collections.singleton("S001"), StockChangeUtils.getStockNoDymMap(bills, "pom_xmftstock").keySet());
        StockChangeUtils.removeStockThreadLocal();
    }
}
