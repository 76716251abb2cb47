/*
 * Tests how operation rows of manufacturing technology bills get their quantities from a
 * production order entry. orderEntry builds an unsaved prop_mftorder tree entry with material 9,
 * base unit 501 and base qty 4. newOp adds a process sequence row and an operation row linked to
 * it by oprparent. recalculateEntryQty derives the quantities from units, ratios and the order
 * quantity. setOprEntryEntityValue fills an operation row from a programme entry and then hands it
 * to the registered extensions.
 */
package kd.bd.mpdm.common.poromanuftech.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.poromanuftech.ext.IGenManftechByProgrameExt;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.BaseData;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class PropManuftechCreateBillUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // These types are opened so the helpers can set fields such as precision, number or
        // checkmethod without declaring them.
        for (String open : new String[] {"bd_material", "bd_measureunits", "bos_org", "prop_programme_entry", "mpdm_processctrl"}) {
            Entities.entity(open).type().setOpen(true);
        }
        Entities.bill("prop_mftorder").entry("treeentryentity", e -> e.decimal("baseqty").ref("material", "bd_material")
                .ref("baseunit", "bd_measureunits").date("planbegintime").date("planendtime"));
        for (String bill : new String[] {"sfc_manftech", "prop_manftech"}) {
            // Both bills' heads and entries are opened so newOp and the tests can write any
            // operation or process field.
            Entities.bill(bill).ref("org", "bos_org").entry("proentryentity", e -> e.type().setOpen(true))
                    .entry("oprentryentity", e -> e.type().setOpen(true)).type().setOpen(true);
        }
    }

    private static DynamicObject obj(String entity, long id, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * Units carry precision 2, which gives the two decimal places in computed quantities such as
     * 60.00 and 6.00.
     */
    private static DynamicObject unit(long id) {
        return obj("bd_measureunits", id, "precision", 2, "precisionaccount", "1");
    }

    /** An order entry with material 9 (its own master), base unit 501 and base qty 4. */
    private static DynamicObject orderEntry() {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("prop_mftorder")
                .getDynamicObjectCollection("treeentryentity").addNew();
        DynamicObject material = obj("bd_material", 9);
        // The material is its own master, so anything keyed by its master id uses 9, matching the
        // unit conversion registered for material 9.
        material.set("masterid", material);
        row.set("material", material);
        row.set("baseunit", unit(501));
        row.set("baseqty", new BigDecimal("4"));
        return row;
    }

    /** A new op row of an sfc_manftech bill whose process sequence "1" holds base qty 100. */
    private static DynamicObject newOp(DynamicObject bill) {
        DynamicObject pro = bill.getDynamicObjectCollection("proentryentity").addNew();
        pro.set("processseq", "1");
        pro.set("baseprocessseqqty", new BigDecimal("100"));
        DynamicObject op = bill.getDynamicObjectCollection("oprentryentity").addNew();
        // oprparent "1" ties the operation row to process sequence "1", whose base qty of 100 the
        // recalculation must not use.
        op.set("oprparent", "1");
        return op;
    }

    @Test
    void propOperationQtyFromOrderBaseQty() {
        DynamicObject orderEntry = orderEntry();
        BaseData.unitConv(9L, 501, 503, new BigDecimal("10"), BigDecimal.ONE);
        // order base qty 4 (not the process sequence's 100), 4 of unit 501 = 40 of head unit 503; 40 * 3 / 2
        DynamicObject op = newOp(BusinessDataServiceHelper.newDynamicObject("sfc_manftech"));
        op.set("headqty", new BigDecimal("2"));
        op.set("operationqty", new BigDecimal("3"));
        op.set("headunit", unit(503));
        op.set("oprunit", unit(502));
        // The upper and floor ratios are percentages applied to oprqty: 60 * 1.10 = 66 and 60 *
        // 0.95 = 57.
        op.set("upperratio", new BigDecimal("10"));
        op.set("floorratio", new BigDecimal("5"));
        PropManuftechCreateBillUtil.recalculateEntryQty(op, orderEntry);
        // oprqty = 40 * operationqty 3 / headqty 2 = 60, at the unit's precision of 2 decimals,
        // and oprstandardqty gets the same value.
        assertEquals(new BigDecimal("60.00"), op.getBigDecimal("oprqty"));
        assertEquals(new BigDecimal("60.00"), op.getBigDecimal("oprstandardqty"));
        assertEquals(0, new BigDecimal("66").compareTo(op.getBigDecimal("upperqty")));
        assertEquals(0, new BigDecimal("57").compareTo(op.getBigDecimal("floorqty")));

        // no operation unit: every quantity 0, no failure
        op.set("oprunit", null);
        PropManuftechCreateBillUtil.recalculateEntryQty(op, orderEntry);
        assertEquals(0, BigDecimal.ZERO.compareTo(op.getBigDecimal("oprqty")));
        assertEquals(0, BigDecimal.ZERO.compareTo(op.getBigDecimal("upperqty")));
        assertEquals(0, BigDecimal.ZERO.compareTo(op.getBigDecimal("floorqty")));
    }

    @Test
    void propSchemeRowsAndProgrammeExtension() {
        DynamicObject orderEntry = orderEntry();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("prop_manftech");
        bill.set("org", obj("bos_org", 100));
        DynamicObject op = newOp(bill);
        // The scheme row gives process number 0010, operation unit 502, the order's base unit 501
        // as its base unit, base qty 2, count 3, and bounds 10 and 5. Its control strategy's
        // checkmethod B becomes the inspection type.
        DynamicObject scheme = obj("prop_programme_entry", 77, "processno", "0010", "prounit", unit(502),
                "probaseunit", orderEntry.getDynamicObject("baseunit"), "probaseqty", new BigDecimal("2"),
                "count", new BigDecimal("3"), "upbound", new BigDecimal("10"), "lowbound", new BigDecimal("5"),
                "proctrlstrategy", obj("mpdm_processctrl", 5, "checkmethod", "B"));
        List<Object[]> seen = new ArrayList<>();
        // The extension records its arguments and the oprqty it sees, then writes oprremark. That
        // lets the test tell whether it ran after the quantities were set.
        IGenManftechByProgrameExt ext = (entry, order, row, head) -> {
            seen.add(new Object[] {entry, order, row, head, row.getBigDecimal("oprqty")});
            row.set("oprremark", "ext");
        };
        // The extension list is registered under the plugin key that setOprEntryEntityValue runs.
        StandIn.register("plugin:MPDM_GEN_MANFTECH_BY_PROGRAME_EXT", Collections.singletonList(ext));

        PropManuftechCreateBillUtil.setOprEntryEntityValue(scheme, orderEntry, op, bill);
        assertEquals("0010", op.getString("oprno"));
        // Source type D and status A are set on the row, programeentryid 77 is the scheme row's
        // id, and oprorg is the bill's org 100.
        assertEquals("D", op.getString("oprsourcetype"));
        assertEquals("A", op.getString("oprstatus"));
        assertEquals("B", op.getString("inspectiontype"));
        assertEquals(77L, op.getLong("programeentryid"));
        assertEquals(100L, op.getDynamicObject("oprorg").getPkValue());
        // oprqty is order base qty 4 * count 3 / base qty 2 = 6.00 at precision 2.
        assertEquals(new BigDecimal("6.00"), op.getBigDecimal("oprqty"));
        // the extension ran once, last, on the new row with its computed quantity
        assertEquals(1, seen.size());
        assertArrayEquals(new Object[] {scheme, orderEntry, op, bill}, Arrays.copyOf(seen.get(0), 4));
        assertEquals(new BigDecimal("6.00"), seen.get(0)[4]);
        assertEquals("ext", op.getString("oprremark"));
    }
}
