/*
 * Exercises charge-off of a single entry of a status C process report bill. The call builds a
 * negated copy of the chosen entry as a new bill numbered CX-, source number, seq, and links it
 * back to the source entry. It then flags the source entry both on the object and in t_sfc_repsum,
 * removes the matching report sub-rows from the manufacturing card and writes an sbs_calog record.
 * One test runs the operation directly, one routes it through a registered distributed-transaction
 * branch, and one forces a late failure to check that nothing is left behind.
 */
package kd.bd.mpdm.common.manuftech;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class ChargeAgainstUtilTest {

    private static final String BILL = "sfc_processreportbill";

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"bos_user", "sbs_calog"}) {
            Entities.entity(open).type().setOpen(true);
        }
        // The sumentry entry is stored under alias t_sfc_repsum on the scm route and has link
        // rows, which is what provides the sumentry_lk collection read in c6ChargeOffOneEntry.
        Entities.bill(BILL).text("remark").date("reportdate").date("bookdate").bool("ischargeoff").datetime("createtime")
                .ref("creator", "bos_user").links()
                .entry("sumentry", e -> e.alias("t_sfc_repsum").dbRoute("scm").decimal("qty").decimal("amount")
                        .bool("ischargeoffed").text("oprentryid").links()
                        .entry("repsubentryentity", r -> r.decimal("repactualqty"))
                        .entry("otherproductentity", r -> r.decimal("otherqty"))
                        .entry("childreportentity", r -> r.decimal("qtyfield")));
        Entities.bill("sfc_manftech").entry("oprentryentity",
                e -> e.entry("repsubentryentity", r -> r.text("srcentryid")));
        // The flag table sits on the scm route that the sumentry alias points at. flagInDb reads
        // from here, so the charge-off must write this table, not only the object.
        DB.execute(DBRoute.of("scm"), "create table if not exists t_sfc_repsum (fentryid bigint, fischargeoffed boolean)", null);
        // Because of "if not exists" the table outlives a test, so its rows are deleted to keep
        // entry ids from an earlier test from matching.
        DB.execute(DBRoute.of("scm"), "delete from t_sfc_repsum", null);
    }

    /** Report R001 (status C) with entries seq 1 and seq 2 (qty 5, one report sub-row); card op 700 holds sub-rows of it. */
    private static DynamicObject saveReport() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("billno", "R001");
        bill.set("billstatus", "C");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("sumentry");
        for (int seq = 1; seq <= 2; seq++) {
            DynamicObject row = rows.addNew();
            row.set("seq", seq);
            // Entry seq 2 gets qty 5 and seq 1 gets 1, so the charge-off row of seq 2 can be
            // recognised by its -5 quantity.
            row.set("qty", new BigDecimal(seq == 2 ? "5" : "1"));
            row.set("oprentryid", "700");
        }
        // Only the seq 2 entry gets a report sub-row; the card later copies that sub-row's id into
        // srcentryid.
        rows.get(1).getDynamicObjectCollection("repsubentryentity").addNew().set("repactualqty", BigDecimal.ONE);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // Flag rows are inserted after the save because entry primary keys exist only then; each
        // row starts as false.
        for (DynamicObject row : rows) {
            DB.execute(DBRoute.of("scm"), "insert into t_sfc_repsum values (?, false)", new Object[] {row.getPkValue()});
        }
        DynamicObject card = BusinessDataServiceHelper.newDynamicObject("sfc_manftech");
        DynamicObject op = card.getDynamicObjectCollection("oprentryentity").addNew();
        // Operation id 700 matches the oprentryid set on both report entries, which is how the
        // charge-off reaches this card row.
        op.set("id", 700L);
        // One card sub-row points at the seq 2 report sub-row and one at an unrelated id 1, so
        // charging off seq 2 should delete only the first.
        op.getDynamicObjectCollection("repsubentryentity").addNew().set("srcentryid",
                rows.get(1).getDynamicObjectCollection("repsubentryentity").get(0).getPkValue().toString());
        op.getDynamicObjectCollection("repsubentryentity").addNew().set("srcentryid", "1");
        SaveServiceHelper.save(new DynamicObject[] {card});
        return bill;
    }

    private static List<DynamicObject> chargeOffs() {
        // Charge-off bills are told apart from the source bill by their CX- number prefix.
        return Store.all(BILL).stream().filter(b -> b.getString("billno").startsWith("CX-")).toList();
    }

    private static boolean flagInDb(Object entryId) {
        try (DataSet ds = DB.queryDataSet("t", DBRoute.of("scm"), "select fischargeoffed from t_sfc_repsum where fentryid = ?",
                new Object[] {entryId})) {
            // Reads only the first row; setUp empties the table, so each entry id has a single
            // row.
            return Boolean.TRUE.equals(ds.next().get("fischargeoffed"));
        }
    }

    @Test
    void c6ChargeOffOneEntry() {
        DynamicObject bill = saveReport();
        Date d = new Date();
        // The number is CX- plus source number R001 plus entry seq 2, and the reason text is
        // embedded in the remark checked below.
        assertEquals("CX-R001-2", ChargeAgainstUtil.startCaServiceOp(bill, "2", "wrong", d, d));

        List<DynamicObject> cx = chargeOffs();
        assertEquals(1, cx.size());
        DynamicObject ca = cx.get(0);
        assertEquals("C", ca.getString("billstatus"));
        assertEquals("冲销R001，原因为:wrong", ca.getString("remark"));
        assertTrue(ca.getBoolean("ischargeoff"));
        DynamicObjectCollection entries = ca.getDynamicObjectCollection("sumentry");
        assertEquals(1, entries.size());
        // Only the chosen entry is copied, with qty negated from 5 to -5; compareTo ignores scale.
        assertEquals(0, new BigDecimal("-5").compareTo(entries.get(0).getBigDecimal("qty")));
        // The single link row points at both the source entry id and the source bill id.
        DynamicObjectCollection links = entries.get(0).getDynamicObjectCollection("sumentry_lk");
        assertEquals(1, links.size());
        assertEquals(bill.getDynamicObjectCollection("sumentry").get(1).getPkValue(), links.get(0).get("sumentry_lk_sid"));
        assertEquals(bill.getPkValue(), links.get(0).get("sumentry_lk_sbillid"));

        DynamicObject srcEntry = bill.getDynamicObjectCollection("sumentry").get(1);
        // The flag is set on the very object passed in, and the matching table row is written as
        // well.
        assertTrue(srcEntry.getBoolean("ischargeoffed"));
        assertTrue(flagInDb(srcEntry.getPkValue()));
        DynamicObject card = Store.all("sfc_manftech").get(0);
        // The sub-row whose srcentryid matched the charged report sub-row is removed, while the
        // one holding 1 stays.
        assertEquals(1, card.getDynamicObjectCollection("oprentryentity").get(0)
                .getDynamicObjectCollection("repsubentryentity").size());
        // After a successful charge-off the log status is 1; the rollback test expects 3.
        assertEquals("1", Store.all("sbs_calog").get(0).getString("castatus"));

        // a second call reuses the bill
        assertEquals("CX-R001-2", ChargeAgainstUtil.startCaServiceOp(bill, "2", "again", d, d));
        assertEquals(1, chargeOffs().size());
    }

    @Test
    void chargeOffThroughBranchAndBranchFailure() {
        DynamicObject bill = saveReport();
        Date d = new Date();
        // The handler acts as the branch service. It reloads the source bill from the CommonParam
        // by id and entityName, then runs startCaServiceOp, so startCaService must pass id,
        // entityName, entrySeq, reason, caDate and cabookdate under these keys.
        StandIn.register("dtx:kd.bd.mpdm.mservice.dtx.ChargeAgainstDtxImpl", (StandIn.Handler) (branch, args) -> {
            CommonParam p = (CommonParam) args[0];
            DynamicObject src = BusinessDataServiceHelper.loadSingle(p.get("id"), (String) p.get("entityName"));
            return ChargeAgainstUtil.startCaServiceOp(src, (String) p.get("entrySeq"), (String) p.get("reason"),
                    (Date) p.get("caDate"), (Date) p.get("cabookdate"));
        });
        // Going through the branch yields the same number format, built from seq 1, and a bill
        // with status C.
        assertEquals("CX-R001-1", ChargeAgainstUtil.startCaService(bill, "1", "r", d, d));
        assertEquals("C", chargeOffs().get(0).getString("billstatus"));

        // the branch fails: the error comes back as a KDBizException
        StandIn.register("dtx:kd.bd.mpdm.mservice.dtx.ChargeAgainstDtxImpl",
                (StandIn.Handler) (branch, args) -> { throw new KDBizException("BiZ#no stock#BiZ"); });
        // The branch message is wrapped in BiZ# markers, and startCaService rethrows it with only
        // the inner text.
        KDBizException e = assertThrows(KDBizException.class, () -> ChargeAgainstUtil.startCaService(bill, "2", "r", d, d));
        assertEquals("no stock", e.getMessage());
    }

    @Test
    void chargeOffFailureRollsBack() {
        DynamicObject bill = saveReport();
        // a bad operation entry id: removing the card's report rows fails after the audit
        bill.getDynamicObjectCollection("sumentry").get(1).set("oprentryid", "x");
        Date d = new Date();
        assertThrows(KDBizException.class, () -> ChargeAgainstUtil.startCaServiceOp(bill, "2", "x", d, d));
        // Every step is undone: no CX bill remains, and the source flag is false both on the
        // in-memory entry and in the table.
        assertTrue(chargeOffs().isEmpty());
        DynamicObject srcEntry = bill.getDynamicObjectCollection("sumentry").get(1);
        assertFalse(srcEntry.getBoolean("ischargeoffed"));
        assertFalse(flagInDb(srcEntry.getPkValue()));
        // The log record survives the rollback, with status 3.
        assertEquals("3", Store.all("sbs_calog").get(0).getString("castatus"));
    }
}
