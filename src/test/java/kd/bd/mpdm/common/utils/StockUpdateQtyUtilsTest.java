/*
 * Checks how StockUpdateQtyUtils.calStockUseQty recomputes the issue quantities on stock entry
 * rows from the bills whose rows point at them through mainbillentryid. A pom_mftstock is fed by
 * the three im_mdc_mft bills and an om_mftstock by the three im_mdc_om bills. Results are written
 * into the rows of the stock objects passed in.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class StockUpdateQtyUtilsTest {
    private static final String[] QTYS = {"demandqty", "extraratioqty", "scrapqty", "actissueqty", "outqty",
            "rejectedqty", "feedingqty", "cansendqty", "unissueqty"};

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String stock : new String[]{"pom_mftstock", "om_mftstock"}) {
            Entities.bill(stock).entry("stockentry", e -> {
                for (String q : QTYS) {
                    e.decimal(q);
                }
                e.bool("iscannegative");
            }).type().setOpen(true);
        }
        Entities.basedata("bos_billtype").text("billformid").type().setOpen(true);
        for (String[] group : new String[][]{{"im_mdc_mftproorder", "im_mdc_mftreturnorder", "im_mdc_mftfeedorder"},
                {"im_mdc_omoutbill", "im_mdc_omreturnbill", "im_mdc_omfeedbill"}}) {
            for (String bill : group) {
                Entities.bill(bill).ref("billtype", "bos_billtype").bool("isvirtualbill")
                        .entry("billentry", e -> e.decimal("baseqty").longField("mainbillentryid"));
                Entities.share(bill, group[0]);
            }
        }
    }

    private static DynamicObject stock(String entity, long entryId, int demand, int extra) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject(entity);
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        row.set("id", entryId);
        row.set("demandqty", BigDecimal.valueOf(demand));
        row.set("extraratioqty", BigDecimal.valueOf(extra));
        row.set("scrapqty", BigDecimal.ZERO);
        SaveServiceHelper.save(new DynamicObject[]{stock});
        return stock;
    }

    /**
     * Saves one bill with one baseqty row pointing at stockEntryId, plus its own bos_billtype
     * whose billformid is the bill's entity.
     */
    private static void bill(String entity, String status, long stockEntryId, int qty, boolean virtual) {
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("bos_billtype");
        type.set("billformid", entity);
        SaveServiceHelper.save(new DynamicObject[]{type});
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billstatus", status);
        bill.set("billtype", type);
        bill.set("isvirtualbill", virtual);
        DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
        row.set("baseqty", BigDecimal.valueOf(qty));
        row.set("mainbillentryid", stockEntryId);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    private static void assertQtys(DynamicObject row, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            // compareTo ignores scale, so 60 and 60.00 both pass.
            assertEquals(0, BigDecimal.valueOf(expected[i]).compareTo(row.getBigDecimal(QTYS[i + 3])),
                    QTYS[i + 3] + " " + row.getBigDecimal(QTYS[i + 3]));
        }
    }

    @Test
    void e18IssuedReturnedFedQuantities() {
        DynamicObject stock = stock("pom_mftstock", 11L, 100, 100);
        // Only the audited 60 counts toward actissueqty. outqty also counts the status A bill
        // (60+10=70), and the virtual 500 counts nowhere.
        bill("im_mdc_mftproorder", "C", 11L, 60, false);
        bill("im_mdc_mftproorder", "A", 11L, 10, false);
        bill("im_mdc_mftproorder", "C", 11L, 500, true);
        // The return's -5 shows as rejectedqty 5. The feed bill on entry 12 is ignored because it
        // points at another row.
        bill("im_mdc_mftreturnorder", "C", 11L, -5, false);
        bill("im_mdc_mftfeedorder", "C", 11L, 3, false);
        bill("im_mdc_mftfeedorder", "C", 12L, 7, false);
        // cansendqty 42 is extraratioqty 100 - actissue 60 + rejected 5 - feeding 3. unissueqty 42
        // takes the same steps from demandqty 100.
        StockUpdateQtyUtils.calStockUseQty(new DynamicObject[]{stock});
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").get(0);
        // actissue, out, rejected, feeding, cansend, unissue
        assertQtys(row, 60, 70, 5, 3, 42, 42);
    }

    @Test
    void selectedRowsOmBillsAndNegativePick() {
        DynamicObject om = stock("om_mftstock", 21L, 10, 12);
        bill("im_mdc_omoutbill", "C", 21L, 15, false);
        // This bill is in the mft group, so its 4 on entry 21 never reaches the om_mftstock row.
        bill("im_mdc_mftproorder", "C", 21L, 4, false);
        DynamicObject row = om.getDynamicObjectCollection("stockentry").get(0);
        row.set("actissueqty", BigDecimal.ONE);
        // Entry 21 is not among the selected ids, so the row keeps its actissueqty of 1.
        StockUpdateQtyUtils.calStockUseQty(new DynamicObject[]{om}, List.of(99L));
        assertEquals(BigDecimal.ONE, row.getBigDecimal("actissueqty"));
        // With demand 10, extra 12 and 15 issued, cansend would be 12-15=-3 and unissue is
        // 10-15=-5.
        StockUpdateQtyUtils.calStockUseQty(new DynamicObject[]{om}, List.of(21L));
        // over-issued: cansend stops at 0, unissue goes negative
        assertQtys(row, 15, 15, 0, 0, 0, -5);
        row.set("iscannegative", true);
        // With iscannegative set, actissueqty comes out as 10, the demand, while outqty keeps 15.
        // That gives cansend 12-10=2 and unissue 10-10=0, and the call without an id list
        // recomputes this row too.
        StockUpdateQtyUtils.calStockUseQty(new DynamicObject[]{om});
        assertQtys(row, 10, 15, 0, 0, 2, 0);
    }
}
