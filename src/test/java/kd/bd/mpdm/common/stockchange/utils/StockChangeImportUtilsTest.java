/*
 * Tests filling an imported stock-change row from its production stock bill. Quantities are
 * derived from the use ratio, the per-product fraction, the product count and the unit precision.
 * Rows of type A or B also get their references and stock-entry links filled. setUp opens the
 * referenced types and declares the change bill pom_xmftstock and the stock bill pom_mftstock.
 * Opening lets rows carry properties that are not declared, such as entrychangetype and useratio.
 */
package kd.bd.mpdm.common.stockchange.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class StockChangeImportUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"bos_org", "mpdm_transactproduct", "pom_mftorder_entry", "bd_material", "bd_measureunits", "bd_warehouse", "bd_materialmftinfo", "pom_mftstockf7"}) {
            Entities.entity(open).type().setOpen(true);
        }
        Entities.bill("pom_xmftstock").ref("org", "bos_org").ref("transactiontypeid", "mpdm_transactproduct")
                .entry("stockentry", e -> e.ref("materialid", "bd_material").ref("materialunitid", "bd_measureunits")
                        .type().setOpen(true));
        Entities.bill("pom_mftstock").ref("org", "bos_org").ref("transactiontypeid", "mpdm_transactproduct")
                .ref("orderentryid", "pom_mftorder_entry").ref("productid", "bd_material").decimal("baseqty")
                .ref("baseunitid", "bd_measureunits").text("orderno")
                .entry("stockentry", e -> e.text("qtytype").decimal("actissueqty").decimal("scrapqty").type().setOpen(true));
    }

    /**
     * Builds an unsaved object with the given id and name/value pairs. It is used both as a
     * reference value and, once saved, as a lookup record.
     */
    private static DynamicObject obj(String entity, long id, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * Stock 900 of org 1, with transaction type 31 (no loss considered, backflush time T), order
     * entry 5, base quantity 10, and one entry with id 901, seq 1, qtytype A and 3 issued.
     */
    private static DynamicObject stock() {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("id", 900L);
        stock.set("org", obj("bos_org", 1));
        stock.set("transactiontypeid", obj("mpdm_transactproduct", 31, "isconsiderloss", false, "backflushtime", "T"));
        stock.set("orderentryid", obj("pom_mftorder_entry", 5));
        stock.set("baseqty", new BigDecimal("10"));
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        row.set("id", 901L);
        row.set("seq", 1);
        row.set("qtytype", "A");
        row.set("actissueqty", new BigDecimal("3"));
        return stock;
    }

    /** A change row of material 81 (master 82 with base unit precision 2), 2/1 per product, 10 products. */
    private static DynamicObject changeRow(String type) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_xmftstock");
        DynamicObject row = bill.getDynamicObjectCollection("stockentry").addNew();
        // The row's material 81 points to master 82, whose base unit 5 has precision 2. That
        // precision sets the scale of the computed quantities.
        DynamicObject master = obj("bd_material", 82, "baseunit", obj("bd_measureunits", 5, "precision", 2, "precisionaccount", "1"));
        row.set("materialid", obj("bd_material", 81, "masterid", master));
        row.set("entrychangetype", type);
        // The sequence is text and is matched against the seq of the stock's entries.
        row.set("stockentryseq", "1");
        row.set("useratio", new BigDecimal("100"));
        row.set("productbaseqty", new BigDecimal("10"));
        row.set("qtynumerator", new BigDecimal("2"));
        row.set("qtydenominator", BigDecimal.ONE);
        row.set("issinhighlimit", BigDecimal.TEN);
        row.set("issinlowlimit", new BigDecimal("20"));
        // An empty formula is filled in, becoming "B" below.
        row.set("wastagerateformula", "");
        return row;
    }

    @Test
    void c11FillImportedChangeQuantities() {
        DynamicObject row = changeRow("A");
        row.set("materialunitid", obj("bd_measureunits", 5, "precision", 2, "precisionaccount", "1"));
        StockChangeImportUtils.autoFillStockChange(row, "A", stock());
        // 10 products × 2/1 × 100% use ratio = 20, scaled to precision 2, gives 20.00. equals is
        // used here because the scale is checked too. Extra = 20 × (1 + 10/100) = 22 and lack = 20
        // × (1 − 20/100) = 16, with upper limit 10 and lower limit 20.
        assertEquals(new BigDecimal("20.00"), row.getBigDecimal("standqty"));
        assertEquals(0, new BigDecimal("20.00").compareTo(row.getBigDecimal("demandqty")));
        assertEquals("B", row.getString("wastagerateformula"));
        assertEquals(0, new BigDecimal("22.0000").compareTo(row.getBigDecimal("extraratioqty")));
        assertEquals(0, new BigDecimal("16.0000").compareTo(row.getBigDecimal("lackraitioqty")));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("useqty")));
    }

    @Test
    void importedNewAndChangedRows() {
        // The mftinfo record has the same id, 81, as the row's material, and supplies warehouse 61
        // and supply org 2 to added rows.
        SaveServiceHelper.save(new DynamicObject[] {obj("bd_warehouse", 61)});
        SaveServiceHelper.save(new DynamicObject[] {obj("bd_materialmftinfo", 81, "warehouse", obj("bd_warehouse", 61),
                "supplyorgunitid", obj("bos_org", 2))});
        SaveServiceHelper.save(new DynamicObject[] {obj("pom_mftstockf7", 901, "qtytype", "A")});
        DynamicObject stock = stock();

        DynamicObject added = changeRow("A");
        DynamicObject bill = (DynamicObject) added.getParent();
        // For an added row (type A), org 1 is copied onto the bill. Backflush time T comes from
        // the transaction type and the unit from the master's base unit 5. The stock id is stored
        // as the text "900".
        StockChangeImportUtils.changeManuBillAfterSubmit(added, bill, stock);
        assertEquals(1L, bill.getDynamicObject("org").getPkValue());
        assertEquals("T", added.getString("backflushtime"));
        assertEquals(61L, added.getDynamicObject("warehouseid").getPkValue());
        assertEquals(2L, added.getDynamicObject("supplyorgid").getPkValue());
        assertEquals("A", added.getString("qtytype"));
        assertEquals(5L, added.getDynamicObject("materialunitid").getPkValue());
        assertEquals("900", added.getString("stockid"));
        assertEquals(new BigDecimal("20.00"), added.getBigDecimal("standqty"));

        DynamicObject changed = changeRow("B");
        // For a changed row (type B), stockentryseq "1" matches the stock entry with seq 1, so id
        // 901 is stored as text and as an entryidf reference. The entry's issued quantity 3 is
        // copied to the row.
        StockChangeImportUtils.changeManuBillAfterSubmit(changed, (DynamicObject) changed.getParent(), stock);
        assertEquals("901", changed.getString("stockentryid"));
        assertEquals(901L, changed.getDynamicObject("entryidf").getPkValue());
        assertEquals(0, new BigDecimal("3").compareTo(changed.getBigDecimal("actissueqty")));
        // a stock-entry seq that matches nothing leaves the row alone
        DynamicObject none = changeRow("B");
        // Seq 7 matches no stock entry, so stockid stays unset.
        none.set("stockentryseq", "7");
        StockChangeImportUtils.changeManuBillAfterSubmit(none, (DynamicObject) none.getParent(), stock);
        assertNull(none.get("stockid"));
    }
}
