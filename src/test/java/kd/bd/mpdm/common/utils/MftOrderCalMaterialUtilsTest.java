/*
 * Tests MftOrderCalMaterialUtils, which works out how many complete sets (pickingpairs) the issued
 * materials of one manufacturing order entry cover, and a pick status for that entry. Stock rows
 * come from pom_mftstock linked by orderid and orderentryid. setUp saves a unit of precision 2, a
 * transaction type with control scope A, order MO1 with entries 11 and 12 of qty 10, and a stock
 * record with two rows for entry 11. calMaterial writes results back to the stored order, which
 * the tests read through storedEntry. The batch overload gathers units, types, ids and orders and
 * hands them to a dispatched inventory service.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class MftOrderCalMaterialUtilsTest {
    /**
     * The in-memory order passed to calPickQtyByEntry; stock is the record setStock edits and
     * saves again.
     */
    private DynamicObject order;
    private DynamicObject stock;

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // Unit 7 has precision 2, which is why computed set counts carry two decimals, such as
        // 5.00.
        Entities.basedata("bd_measureunits").integer("precision").text("precisionaccount").type().setOpen(true);
        Entities.basedata("mpdm_transactproduct").bool("isvolcal").text("controlscope").type().setOpen(true);
        Entities.bill("pom_mftorder").ref("transactiontype", "mpdm_transactproduct")
                .entry("treeentryentity", e -> e.alias("t_pom_mftorderentry").text("producttype").decimal("qty")
                        .decimal("baseqty").ref("unit", "bd_measureunits").ref("baseunit", "bd_measureunits")
                        .text("pickstatus").decimal("pickingpairs").type().setOpen(true))
                .type().setOpen(true);
        Entities.bill("pom_mftstock").text("orderid").longField("orderentryid")
                .entry("stockentry", e -> e.text("qtytype").text("issuemode").text("isbackflush").bool("iskeypart")
                        .decimal("standqty").decimal("demandqty").decimal("fixscrap").decimal("actissueqty")
                        .decimal("feedingqty").decimal("rejectedqty").decimal("scrapqty").text("processseq").text("oprno")
                        .type().setOpen(true))
                .type().setOpen(true);

        DynamicObject unit = save(obj("bd_measureunits", "id", 7L, "precision", 2, "precisionaccount", "1"));
        DynamicObject type = save(obj("mpdm_transactproduct", "id", 3L, "controlscope", "A", "isvolcal", false));
        order = obj("pom_mftorder", "id", 1L, "billno", "MO1", "billstatus", "C", "transactiontype", type);
        addRow(order, "treeentryentity", "id", 11L, "producttype", "A", "qty", dec(10), "unit", unit, "baseunit", unit);
        addRow(order, "treeentryentity", "id", 12L, "producttype", "A", "qty", dec(10), "unit", unit, "baseunit", unit);
        save(order);
        stock = obj("pom_mftstock", "orderid", "1", "orderentryid", 11L);
        // Row 0 needs 62 minus fixed scrap 2, so 60 for 10 sets, 6 per set; issuing 30 gives 30 ×
        // 10 / 60 = 5 sets.
        addRow(stock, "stockentry", "qtytype", "A", "issuemode", "A", "isbackflush", "A", "standqty", dec(6),
                "demandqty", dec(62), "fixscrap", dec(2), "actissueqty", dec(30));
        addRow(stock, "stockentry", "qtytype", "B", "issuemode", "A", "isbackflush", "A", "standqty", dec(1),
                "demandqty", dec(10), "actissueqty", dec(10));
        save(stock);
    }

    private static BigDecimal dec(Object v) {
        return new BigDecimal(v.toString());
    }

    private static DynamicObject obj(String entity, Object... pairs) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            o.set((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static void addRow(DynamicObject head, String entry, Object... pairs) {
        DynamicObject row = head.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
    }

    private static DynamicObject save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    private static DynamicObject storedEntry(long entryId) {
        // Reads the saved order rather than the in-memory one, because calMaterial updates the
        // stored copy.
        for (DynamicObject row : Store.find("pom_mftorder", 1L).getDynamicObjectCollection("treeentryentity")) {
            if (row.getLong("id") == entryId) {
                return row;
            }
        }
        return null;
    }

    private void setStock(int row, String field, Object value) {
        stock.getDynamicObjectCollection("stockentry").get(row).set(field, value);
        save(stock);
    }

    @Test
    void e10PickSetOfOneEntry() {
        MftOrderCalMaterialUtils.calMaterial("MO1", 11L, true, "pom_mftorder");
        // compareTo ignores scale, so 5.00 and 5 compare equal.
        assertEquals(0, dec("5.00").compareTo(storedEntry(11).getBigDecimal("pickingpairs")));
        assertEquals("B", storedEntry(11).getString("pickstatus"));
        setStock(0, "actissueqty", dec(60));
        MftOrderCalMaterialUtils.calMaterial("MO1", 11L, true, "pom_mftorder");
        // With 60 issued, row 0 gives 10 and row 1 gives 10 × 10 / 10 = 10; the minimum equals qty
        // 10, and the status becomes C.
        assertEquals(0, dec(10).compareTo(storedEntry(11).getBigDecimal("pickingpairs")));
        assertEquals("C", storedEntry(11).getString("pickstatus"));
        setStock(0, "actissueqty", dec(90));
        setStock(1, "issuemode", "C"); // 90 x 10 / 60 = 15 > qty
        MftOrderCalMaterialUtils.calMaterial("MO1", 11L, true, "pom_mftorder");
        assertEquals("D", storedEntry(11).getString("pickstatus"));
    }

    @Test
    void pickRulesExclusionsAndStatus() {
        // not from the bill and the transaction type does not auto-calculate: nothing changes
        MftOrderCalMaterialUtils.calMaterial("MO1", 11L, false, "pom_mftorder");
        assertEquals("", storedEntry(11).getString("pickstatus"));
        // the regular row lacks issue: 0; without downstream documents NOBEGINWORK, with them BEGINWORK
        setStock(1, "actissueqty", dec("9.5"));
        MftOrderCalMaterialUtils.calMaterial("MO1", 11L, true, "pom_mftorder");
        assertEquals("A", storedEntry(11).getString("pickstatus"));
        StandIn.register("dispatch:scmc/im/MdcCheckMftorderService", (StandIn.Handler) (m, a) -> true);
        MftOrderCalMaterialUtils.calMaterial("MO1", 11L, true, "pom_mftorder");
        assertEquals("B", storedEntry(11).getString("pickstatus"));
        // issue mode C and backflush B under scope A leave the row out; remaining qty of the operation
        setStock(1, "issuemode", "C");
        DynamicObject orderRow = storedEntry(11);
        // With row 1 left out, only row 0 counts: 30 × 10 / 60 = 5.00.
        assertEquals(0, dec("5.00").compareTo(MftOrderCalMaterialUtils.calPickQtyByEntry(order, orderRow,
                orderRow.getDynamicObject("unit"))));
        Entities.bill("sfc_manftech").ref("mftentryseq", "pom_mftorderentry")
                .entry("oprentryentity", e -> e.text("oprparent").text("oprno").decimal("oprremainbaseqty"));
        // The process record points to order entry 11 through mftentryseq_id; its operation P1/10
        // has a remaining base qty of 8.
        DynamicObject tech = obj("sfc_manftech");
        tech.set("mftentryseq_id", 11L);
        addRow(tech, "oprentryentity", "oprparent", "P1", "oprno", "10", "oprremainbaseqty", dec(8));
        save(tech);
        setStock(0, "processseq", "P1");
        setStock(0, "oprno", "10");
        // Once the stock row's processseq and oprno match that operation, its remaining qty 8
        // replaces the order qty in the calculation.
        setStock(0, "actissueqty", dec("31"));
        // 31 x 8 / 60 = 4.133 cut down at precision 2
        assertEquals(dec("4.13"), MftOrderCalMaterialUtils.calPickQtyByEntry(order, orderRow, orderRow.getDynamicObject("unit")));
        setStock(0, "isbackflush", "B");
        // Backflush B under scope A drops row 0 as well, so no rows remain and the result is zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(MftOrderCalMaterialUtils.calPickQtyByEntry(order, orderRow,
                orderRow.getDynamicObject("unit"))));
        // The control scope is read from the order's transaction type.
        assertEquals("A", MftOrderCalMaterialUtils.getControlScope(order));
    }

    @Test
    void e11BatchPickSetToInventoryService() {
        // The batch path reads units through SQL: order entries from the scm route and unit
        // precision from the base route.
        DB.execute(DBRoute.of("scm"), "create table t_pom_mftorderentry (fentryid bigint, fid bigint, funit bigint, fbaseunit bigint)", null);
        DB.execute(DBRoute.of("scm"), "insert into t_pom_mftorderentry values (11, 1, 7, 7), (12, 1, 7, 7)", null);
        DB.execute(DBRoute.base, "create table T_bd_Measureunit (fid bigint, fprecision int, fprecisiontype varchar(2))", null);
        DB.execute(DBRoute.base, "insert into T_bd_Measureunit values (7, 2, '1'), (8, 4, '2')", null);
        List<Object[]> calls = new ArrayList<>();
        StandIn.register("dispatch:scmc/im/IMftOrderCalMaterialUtils", (StandIn.Handler) (method, args) -> {
            calls.add(args);
            return null;
        });
        // Only unit 7 is used by the order, so the unit map holds "7" mapped to precision 2 and
        // precision type 1 joined by "@@".
        MftOrderCalMaterialUtils.calMaterial(Set.of(11L), true, "pom_mftorder", null);
        assertEquals(1, calls.size());
        Object[] args = calls.get(0);
        assertEquals(7, args.length);
        // The seven arguments are units, transaction types keyed by id, order ids, entry ids,
        // orders keyed by bill number, the flag and the entity name, with ids as strings.
        assertEquals(Map.of("7", "2@@1"), args[0]);
        Map<?, ?> types = (Map<?, ?>) args[1];
        assertEquals(Set.of("3"), types.keySet());
        assertEquals("A", ((DynamicObject) types.get("3")).getString("controlscope"));
        assertEquals(Set.of("1"), args[2]);
        assertEquals(Set.of("11"), args[3]);
        assertEquals("MO1", ((DynamicObject) ((Map<?, ?>) args[4]).get("MO1")).getString("billno"));
        assertEquals(true, args[5]);
        assertEquals("pom_mftorder", args[6]);

        StandIn.register("dispatch:scmc/im/IMftOrderCalMaterialUtils", (StandIn.Handler) (method, a) -> {
            throw new IllegalStateException("im down");
        });
        KDException e = assertThrows(KDException.class,
                () -> MftOrderCalMaterialUtils.calMaterial(Set.of(11L), true, "pom_mftorder", null));
        // Any service failure is rethrown as a KDException whose error code is
        // "MftOrderCalMaterialUtils".
        assertEquals("MftOrderCalMaterialUtils", e.getErrorCode().getCode());
    }
}
