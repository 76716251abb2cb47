/*
 * Tests helpers that build the process bills sfc_manftech and prop_manftech from manufacturing
 * order entries. The helpers load order entry rows by id, recompute an operation's quantities from
 * its process sequence or from the order, and run activity formulas. They also fill operation rows
 * from a card or route entry and derive process-sequence, group and accounting-org fields. setUp
 * declares the order entry fields and marks the bills and their entries open, which the tests rely
 * on to set fields such as processseq and oprqty that no builder declares. Small builders create
 * objects with fixed ids, units and quantities, so every expected number can be traced from the
 * inputs.
 */
package kd.bd.mpdm.common.manuftech.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class ManuftechCreateBillUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"bd_material", "bd_measureunits", "bos_org", "mpdm_processformula", "sfc_card", "pdm_route_entry", "mpdm_processgroup", "bos_user"}) {
            Entities.entity(open).type().setOpen(true);
        }
        Entities.bill("pom_mftorder").entry("treeentryentity", e -> e.decimal("qty").decimal("baseqty")
                .ref("material", "bd_material").ref("baseunit", "bd_measureunits").date("planbegintime")
                .date("planendtime").ref("processroute", "pdm_route").date("expendbomtime"));
        for (String bill : new String[] {"sfc_manftech", "prop_manftech"}) {
            Entities.Builder b = Entities.bill(bill).ref("org", "bos_org")
                    .entry("proentryentity", e -> e.type().setOpen(true))
                    .entry("groentryentity", e -> e.type().setOpen(true))
                    .entry("oprentryentity", e -> {
                        e.entry("actsubentryentity", a -> a.ref("actstandardformula", "mpdm_processformula")
                                .type().setOpen(true));
                        e.entry("ressubentryentity", a -> a.type().setOpen(true));
                        e.type().setOpen(true);
                    });
            b.type().setOpen(true);
        }
    }

    /**
     * kv holds alternating field names and values. An odd length would index past the end of the
     * array and throw.
     */
    private static DynamicObject obj(String entity, long id, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static DynamicObject unit(long id) {
        // Every unit has precision 2, which is why recomputed quantities come out with scale 2, as
        // in 150.00.
        return obj("bd_measureunits", id, "precision", 2, "precisionaccount", "1");
    }

    /** An order entry with material M (master itself) and base unit 501, base qty 4. */
    private static DynamicObject orderEntry() {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        DynamicObject row = order.getDynamicObjectCollection("treeentryentity").addNew();
        DynamicObject material = obj("bd_material", 9);
        // The material is its own master, so code that follows masterid reaches the same object.
        material.set("masterid", material);
        row.set("material", material);
        row.set("baseunit", unit(501));
        row.set("baseqty", new BigDecimal("4"));
        return row;
    }

    /** A bill with proentry processseq "1" (base qty 100) and one op under it. */
    private static DynamicObject opOfBill(String bill, DynamicObject orderEntry) {
        DynamicObject head = BusinessDataServiceHelper.newDynamicObject(bill);
        DynamicObject pro = head.getDynamicObjectCollection("proentryentity").addNew();
        pro.set("processseq", "1");
        pro.set("baseprocessseqqty", new BigDecimal("100"));
        DynamicObject op = head.getDynamicObjectCollection("oprentryentity").addNew();
        // oprparent 1 ties the op to the process sequence row above, whose base qty 100 feeds the
        // quantity recompute.
        op.set("oprparent", "1");
        op.set("headqty", new BigDecimal("2"));
        op.set("operationqty", new BigDecimal("3"));
        // The head unit is the order's base unit 501 and the op unit is a different unit 502; both
        // have precision 2.
        op.set("headunit", orderEntry.getDynamicObject("baseunit"));
        op.set("oprunit", unit(502));
        // The ratios act as percentages: upper qty is oprqty times 1.10 and floor qty is oprqty
        // times 0.95.
        op.set("upperratio", new BigDecimal("10"));
        op.set("floorratio", new BigDecimal("5"));
        return op;
    }

    private static DynamicObject activity(DynamicObject op, long formulaId) {
        DynamicObject act = op.getDynamicObjectCollection("actsubentryentity").addNew();
        act.set("seq", 1);
        // Only the formula id is set here, so the formula text is reached through this id and must
        // be saved beforehand, as formula() does.
        act.set("actstandardformula", formulaId);
        return act;
    }

    private static void formula(long id, String text) {
        SaveServiceHelper.save(new DynamicObject[] {obj("mpdm_processformula", id, "formula", text)});
    }

    @Test
    void c1LoadOrderEntryRows() {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        DynamicObjectCollection rows = order.getDynamicObjectCollection("treeentryentity");
        rows.addNew().set("id", 11L);
        rows.get(0).set("qty", new BigDecimal("5"));
        rows.addNew().set("id", 12L);
        SaveServiceHelper.save(new DynamicObject[] {order});

        // Rows 11 and 12 are both saved but only 11 is requested, so the map holds that row alone,
        // keyed by its entry id.
        Map<Object, DynamicObject> map = ManuftechCreateBillUtil.getOrderEntityMap("pom_mftorder",
                new HashSet<>(Collections.singleton(11L)), new HashMap<>());
        assertEquals(Collections.singleton(11L), map.keySet());
        assertEquals(0, new BigDecimal("5").compareTo(map.get(11L).getBigDecimal("qty")));
    }

    @Test
    void c2RecalculateOperationQty() {
        DynamicObject orderEntry = orderEntry();
        DynamicObject op = opOfBill("sfc_manftech", orderEntry);
        ManuftechCreateBillUtil.recalculateEntryQty(op, orderEntry);
        // sfc_manftech starts from the process sequence base qty: 100 * 3 / 2 = 150, at unit
        // precision 2.
        assertEquals(new BigDecimal("150.00"), op.getBigDecimal("oprqty"));
        assertEquals(new BigDecimal("150.00"), op.getBigDecimal("oprstandardqty"));
        // 165 = 150 * 1.10 and 142.5 = 150 * 0.95.
        assertEquals(0, new BigDecimal("165").compareTo(op.getBigDecimal("upperqty")));
        assertEquals(0, new BigDecimal("142.5").compareTo(op.getBigDecimal("floorqty")));
    }

    @Test
    void operationQtyBaseAndZeroHeadQty() {
        DynamicObject orderEntry = orderEntry();
        // prop_manftech takes the order base qty: 4 * 3 / 2
        DynamicObject prop = opOfBill("prop_manftech", orderEntry);
        ManuftechCreateBillUtil.recalculateEntryQty(prop, orderEntry);
        // The result 6.00 carries scale 2 from the unit precision.
        assertEquals(new BigDecimal("6.00"), prop.getBigDecimal("oprqty"));
        // no process-sequence row for the op's parent gives 0
        DynamicObject none = opOfBill("sfc_manftech", orderEntry);
        none.set("oprparent", "2");
        ManuftechCreateBillUtil.recalculateEntryQty(none, orderEntry);
        assertEquals(0, BigDecimal.ZERO.compareTo(none.getBigDecimal("oprqty")));
        // headqty 0
        DynamicObject zero = opOfBill("sfc_manftech", orderEntry);
        zero.set("headqty", BigDecimal.ZERO);
        // A zero head qty is a divisor here, so the call throws ArithmeticException instead of
        // returning 0.
        assertThrows(ArithmeticException.class, () -> ManuftechCreateBillUtil.recalculateEntryQty(zero, orderEntry));
    }

    @Test
    void c3RunActivityFormula() {
        DynamicObject op = opOfBill("sfc_manftech", orderEntry());
        // Formula 1 is valid, formula 2 is empty and formula 3 is incomplete, covering the three
        // outcomes of runFormula.
        formula(1, "40 + 60");
        formula(2, "");
        formula(3, "1 +");
        DynamicObject act = activity(op, 1);
        // A valid formula returns true and writes its value, 100, into actplantotalqty.
        assertTrue(ManuftechCreateBillUtil.runFormula(act));
        assertEquals(0, new BigDecimal("100").compareTo(act.getBigDecimal("actplantotalqty")));

        act.set("actstandardformula", 2L);
        act.set("actplantotalqty", new BigDecimal("7"));
        // An empty formula returns false and leaves the earlier value 7 untouched.
        assertFalse(ManuftechCreateBillUtil.runFormula(act));
        assertEquals(0, new BigDecimal("7").compareTo(act.getBigDecimal("actplantotalqty")));

        act.set("actstandardformula", 3L);
        // A formula that fails to evaluate also returns false, but unlike the empty case it resets
        // the quantity to 0. This overload takes the bill name that formula field paths start
        // with.
        assertFalse(ManuftechCreateBillUtil.runFormula(act, "sfc_manftech"));
        assertEquals(0, BigDecimal.ZERO.compareTo(act.getBigDecimal("actplantotalqty")));
    }

    @Test
    void activityFormulaSeesOnlyItsRow() {
        DynamicObject op = opOfBill("sfc_manftech", orderEntry());
        op.set("seq", 1);
        // A second op on the same bill gets the same seq 1 as the first.
        DynamicObject second = ((DynamicObject) op.getParent()).getDynamicObjectCollection("oprentryentity").addNew();
        second.set("seq", 1);
        second.set("oprqty", new BigDecimal("9"));
        op.set("oprqty", new BigDecimal("4"));
        // The formula names the op field by bill and entry path. It has to resolve against the op
        // that owns each activity, not against the first op that has a matching seq.
        formula(1, "sfc_manftech.oprentryentity.oprqty * 2");
        DynamicObject act1 = activity(op, 1);
        DynamicObject act2 = activity(second, 1);
        // The set overload runs every activity of every bill in the set.
        ManuftechCreateBillUtil.runFormula(new HashSet<>(Collections.singleton((DynamicObject) op.getParent())),
                "sfc_manftech");
        // seqs 1, 1 are renumbered 1, 2 and each activity sees only its own op
        assertEquals(2, second.getInt("seq"));
        // The first op gives 4 * 2 = 8 and the second gives 9 * 2 = 18.
        assertEquals(0, new BigDecimal("8").compareTo(act1.getBigDecimal("actplantotalqty")));
        assertEquals(0, new BigDecimal("18").compareTo(act2.getBigDecimal("actplantotalqty")));
    }

    @Test
    void billsAndSequenceRowsAfterAnUnmatchedOneAreStillFilled() {
        // An ordered set puts this bill first; its op has no activities, and processing must still
        // go on to the next bill.
        DynamicObject empty = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        empty.getDynamicObjectCollection("oprentryentity").addNew().set("seq", 1);
        DynamicObject op = opOfBill("sfc_manftech", orderEntry());
        op.set("seq", 1);
        formula(1, "40 + 60");
        DynamicObject act = activity(op, 1);
        ManuftechCreateBillUtil.runFormula(new LinkedHashSet<>(List.of(empty, (DynamicObject) op.getParent())),
                "sfc_manftech");
        // The activity of the second bill still receives 100.
        assertEquals(0, new BigDecimal("100").compareTo(act.getBigDecimal("actplantotalqty")));

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        // Two type B sequence rows under processseq 1 carry input and output numbers 99 and 10,
        // and only 10 matches an op number.
        for (String no : new String[] {"99", "10"}) {
            DynamicObject pro = bill.getDynamicObjectCollection("proentryentity").addNew();
            pro.set("processseq", "1");
            pro.set("processseqtype", "B");
            pro.set("processoutput", no);
            pro.set("processinput", no);
        }
        DynamicObject opr = bill.getDynamicObjectCollection("oprentryentity").addNew();
        opr.set("oprparent", "1");
        opr.set("oprno", "10");
        opr.set("oprdescription", "cut");
        ManuftechCreateBillUtil.setPorValue(bill, "processseq");
        // Row 99 finds no op, yet row 10 after it still gets the op description as its input
        // description.
        assertEquals("cut", bill.getDynamicObjectCollection("proentryentity").get(1).getString("processinputdesc"));
    }

    @Test
    void c4FillOperationRows() {
        DynamicObject orderEntry = orderEntry();
        // Card operation number 0010 becomes oprnonum 10, and the ratios 20 and 10 are
        // percentages.
        DynamicObject card = obj("sfc_card", 1, "operationno", "0010", "upperratio", new BigDecimal("20"),
                "floorratio", new BigDecimal("10"));
        DynamicObject header = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        header.set("org", obj("bos_org", 100));
        DynamicObject target = header.getDynamicObjectCollection("oprentryentity").addNew();
        // The target keeps its existing oprqty of 50, which yields upper 50 * 1.2 = 60 and floor
        // 50 * 0.9 = 45.
        target.set("oprqty", new BigDecimal("50"));
        ManuftechCreateBillUtil.setCardOprEntryEntityValue(header, card, orderEntry, target);
        assertEquals("0010", target.getString("oprno"));
        assertEquals(10, target.getInt("oprnonum"));
        // Rows filled from a card get source type C, and rows filled from a route get A.
        assertEquals("C", target.getString("oprsourcetype"));
        assertEquals(0, new BigDecimal("60").compareTo(target.getBigDecimal("upperqty")));
        assertEquals(0, new BigDecimal("45").compareTo(target.getBigDecimal("floorqty")));

        DynamicObject op = opOfBill("sfc_manftech", orderEntry);
        // The route entry has parent 1 and the same quantities and units as opOfBill, so oprqty
        // again becomes 100 * 3 / 2 = 150.00. Its purchase org 7 and firstcheck flag are carried
        // into the op.
        DynamicObject route = obj("pdm_route_entry", 1, "parent", "1", "machiningtype", "1002",
                "purchaseorg", obj("bos_org", 7), "firstcheck", true, "headqty", new BigDecimal("2"),
                "operationqty", new BigDecimal("3"), "headunit", orderEntry.getDynamicObject("baseunit"),
                "operationunit", unit(502), "upperratio", new BigDecimal("10"), "floorratio", new BigDecimal("5"));
        ManuftechCreateBillUtil.setOprEntryEntityValue(route, orderEntry, op);
        assertEquals(7L, op.getDynamicObject("purchaseorg").getPkValue());
        assertTrue(op.getBoolean("firstinspection"));
        assertEquals("A", op.getString("firstinspectioncontrol"));
        assertEquals("A", op.getString("oprsourcetype"));
        assertEquals(new BigDecimal("150.00"), op.getBigDecimal("oprqty"));
    }

    @Test
    void c5DeriveSummaryFields() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        DynamicObject pro = bill.getDynamicObjectCollection("proentryentity").addNew();
        pro.set("processseq", "1");
        pro.set("processseqtype", "A");
        DynamicObjectCollection ops = bill.getDynamicObjectCollection("oprentryentity");
        DynamicObject g1 = obj("mpdm_processgroup", 1), g2 = obj("mpdm_processgroup", 2);
        // Each row holds op number, qty, process group and org id, and the ops are added out of
        // number order.
        Object[][] rows = {{"20", "5", g1, 101L}, {"10", "7", g1, 100L}, {"30", "1", g2, 101L}};
        for (Object[] r : rows) {
            DynamicObject op = ops.addNew();
            op.set("oprparent", "1");
            op.set("oprno", r[0]);
            op.set("oprqty", new BigDecimal((String) r[1]));
            op.set("oprprocessgroup", r[2]);
            op.set("oprstatus", "A");
            op.set("oprorg", obj("bos_org", (Long) r[3]));
        }
        ManuftechCreateBillUtil.setPorValue(bill, "processseq");
        // 7 is the qty of op number 10 in the second row; neither the first row's 5 nor the total
        // 13 is taken.
        assertEquals(0, new BigDecimal("7").compareTo(pro.getBigDecimal("processseqqty")));

        SaveServiceHelper.save(new DynamicObject[] {obj("bos_user", 5)});
        // User 5 is saved before the call that receives its id. The two distinct process groups g1
        // and g2 give two group rows.
        ManuftechCreateBillUtil.setGroEntryEntityValue(bill, new Date(), 5L);
        assertEquals(2, bill.getDynamicObjectCollection("groentryentity").size());

        bill.set("org", obj("bos_org", 100));
        // data maps an org id to a key, and orgMap maps that key to an accounting org. Org 101
        // leads to k2 and org 2; org 100 leads to k1 and org 1.
        Map<Long, Object> data = new HashMap<>();
        data.put(100L, "k1");
        data.put(101L, "k2");
        Map<Object, DynamicObject> orgMap = new HashMap<>();
        orgMap.put("k1", obj("bos_org", 1));
        orgMap.put("k2", obj("bos_org", 2));
        ManuftechCreateBillUtil.setOprEntryAccountingOrgValue(bill, data, orgMap);
        // The first op, with org 101, gets accounting org 2. That differs from org 1, the
        // accounting org of bill org 100, so the op is flagged cross-org. The second op, with org
        // 100, is not.
        assertEquals(2L, ops.get(0).getDynamicObject("opraccountingorg").getPkValue());
        assertTrue(ops.get(0).getBoolean("opriscrossesacctorg"));
        assertFalse(ops.get(1).getBoolean("opriscrossesacctorg"));
    }
}
