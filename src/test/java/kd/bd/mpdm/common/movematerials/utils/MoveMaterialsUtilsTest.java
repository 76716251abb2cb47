/*
 * Exercises move-material log building and the rollback of a failed move. moveBill saves one move
 * bill with two entries and one log per entry, and target saves the return and production order
 * bills those entries point at. Each rollback test then passes log id 9001 to dealErrorData and
 * inspects the target bills, the logs and the move bill in Store. The tests differ in the log's
 * optype and in whether the return order unaudit is refused. Those two things decide whether the
 * targets are deleted, resubmitted or left as they are.
 */
package kd.bd.mpdm.common.movematerials.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.movematerials.beans.MoveEntry;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class MoveMaterialsUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String open : new String[] {"bos_user"}) {
            // Opening the bos_user type lets c13RollBackFailedMove set a name on a user that has
            // no declared fields.
            Entities.entity(open).type().setOpen(true);
        }
        // The log entity carries the fields the tests assert on: the operator, the op name and
        // description, the target entity name, the optype, and the move bill and entry it refers
        // to.
        Entities.entity("pom_movematerials_log").text("username").text("opname").text("opdesc").datetime("opdate")
                .longField("movematerialsid").text("movematerialsbillno").longField("movematerialsentryid")
                .integer("entryseq").text("targetentityname").text("optype");
        // Each move bill entry row holds both a return order and a production order reference,
        // with bill numbers and seqs, which a rollback either clears or keeps.
        Entities.bill("pom_movematerials").bool("hasmovematerials").text("isexception").entry("moveentryentity",
                e -> e.text("linetype").longField("stockentryid").longField("returnorderid").longField("proorderid")
                        .longField("returnorderentryid").longField("proorderentryid").text("returnorderbillno")
                        .text("proorderbillno").integer("returnorderseq").integer("proorderseq"));
        Entities.bill("im_mdc_mftreturnorder");
        Entities.bill("im_mdc_mftproorder");
    }

    /**
     * Saves a bare target bill with only an id and a bill status and returns its primary key. The
     * status decides what the rollback does with the bill in each test.
     */
    private static Object target(String entity, long id, String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("id", id);
        bill.set("billstatus", status);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill.getPkValue();
    }

    /** Move bill 1 with entry 11 (line type A, return order 500) and entry 12 (line type B, pro order 600), log 9001 of entry 11. */
    private static DynamicObject moveBill(String optype) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_movematerials");
        bill.set("id", 1L);
        bill.set("billno", "M001");
        bill.set("isexception", "1");
        // The columns are entry id, line type, stock entry id, return order id and production
        // order id; 0 means the row has no order of that kind.
        Object[][] rows = {{11L, "A", 700L, 500L, 0L}, {12L, "B", 701L, 0L, 600L}};
        for (Object[] r : rows) {
            DynamicObject row = bill.getDynamicObjectCollection("moveentryentity").addNew();
            row.set("id", r[0]);
            row.set("linetype", r[1]);
            row.set("stockentryid", r[2]);
            row.set("returnorderid", r[3]);
            row.set("proorderid", r[4]);
            // Both rows get bill number R500, so the assertions can see whether row 0's number was
            // cleared or kept.
            row.set("returnorderbillno", "R500");
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        for (Object[] r : rows) {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pom_movematerials_log");
            // Log ids are 9000 + entry id - 10, so entry 11 gets log 9001 and entry 12 gets log
            // 9002.
            log.set("id", 9000L + (Long) r[0] - 10);
            log.set("optype", optype);
            log.set("movematerialsid", 1L);
            log.set("movematerialsentryid", r[0]);
            SaveServiceHelper.save(new DynamicObject[] {log});
        }
        return bill;
    }

    @Test
    void c12MoveLogRow() {
        MoveEntry entry = new MoveEntry();
        entry.setId(1L);
        entry.setEntryId(11L);
        entry.setEntrySeq(2);
        entry.setBillNo("M001");
        entry.setLinetype("A");
        // Line type A with optype B gives one pair of op name and target entity name, and line
        // type B with optype x gives the other pair. Optype c gives a third op name.
        DynamicObject log = LogUtil.genLogDynamicObject(entry, "u", "B");
        assertEquals("取消挪料", log.getString("opname"));
        assertEquals("生产领料单", log.getString("targetentityname"));
        assertEquals("B", log.getString("optype"));
        assertEquals("", log.getString("opdesc"));
        assertEquals(2, log.getInt("entryseq"));
        assertEquals("M001", log.getString("movematerialsbillno"));
        assertNotNull(log.get("opdate"));
        entry.setLinetype("B");
        DynamicObject other = LogUtil.genLogDynamicObject(entry, "u", "x");
        assertEquals("挪料", other.getString("opname"));
        assertEquals("生产退料单", other.getString("targetentityname"));
        assertEquals("回滚成功", LogUtil.genLogDynamicObject(entry, "u", "c").getString("opname"));
        // genLogDynamicObject only builds the log rows and never saves them, so the log store
        // stays empty.
        assertTrue(Store.all("pom_movematerials_log").isEmpty());
    }

    @Test
    void c13RollBackFailedMove() {
        target("im_mdc_mftreturnorder", 500, "C");
        target("im_mdc_mftproorder", 600, "B");
        moveBill("A");
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", 1L);
        user.set("name", "tester");
        SaveServiceHelper.save(new DynamicObject[] {user});

        // Only log 9001 is passed, yet both logs end with optype C and both target bills are
        // deleted, so the whole move bill is rolled back. An empty return string means there were
        // no errors.
        assertEquals("", MoveErrorDataRollbackUtils.dealErrorData(new HashSet<>(Collections.singleton(9001L))));
        assertTrue(Store.all("im_mdc_mftreturnorder").isEmpty());
        assertTrue(Store.all("im_mdc_mftproorder").isEmpty());
        for (DynamicObject log : Store.all("pom_movematerials_log")) {
            assertEquals("C", log.getString("optype"));
            assertEquals("回滚成功。", log.getString("opdesc"));
            assertEquals("tester", log.getString("username"));
        }
        DynamicObject bill = Store.find("pom_movematerials", 1L);
        // After a successful rollback isexception drops to "0", and the first entry's return order
        // id and bill number are cleared.
        assertEquals("0", bill.getString("isexception"));
        DynamicObject row = bill.getDynamicObjectCollection("moveentryentity").get(0);
        assertEquals(0L, row.getLong("returnorderid"));
        assertEquals("", row.getString("returnorderbillno"));
    }

    @Test
    void unmoveResubmitsTargets() {
        // With optype B the return order starts at status A and the production order at B, and
        // both end at C.
        target("im_mdc_mftreturnorder", 500, "A");
        target("im_mdc_mftproorder", 600, "B");
        moveBill("B");
        assertEquals("", MoveErrorDataRollbackUtils.dealErrorData(new HashSet<>(Collections.singleton(9001L))));
        assertEquals("C", Store.find("im_mdc_mftreturnorder", 500L).getString("billstatus"));
        assertEquals("C", Store.find("im_mdc_mftproorder", 600L).getString("billstatus"));
        // the references stay for an unmove
        DynamicObject row = Store.find("pom_movematerials", 1L).getDynamicObjectCollection("moveentryentity").get(0);
        assertEquals(500L, row.getLong("returnorderid"));
    }

    @Test
    void refusedRollbackKeepsReferences() {
        target("im_mdc_mftreturnorder", 500, "C");
        target("im_mdc_mftproorder", 600, "B");
        moveBill("A");
        // Registering the unaudit operation to return a message makes the return order's rollback
        // fail with that text.
        StandIn.register("operation:im_mdc_mftreturnorder/unaudit", (StandIn.Handler) (op, args) -> "locked by R500");

        String errors = MoveErrorDataRollbackUtils.dealErrorData(new HashSet<>(Collections.singleton(9001L)));
        assertTrue(errors.contains("locked by R500"), errors);
        // The refused return order stays at status C while the production order of the other entry
        // is still deleted, so one entry's failure does not stop the rest.
        assertEquals("C", Store.find("im_mdc_mftreturnorder", 500L).getString("billstatus"));
        assertNull(Store.find("im_mdc_mftproorder", 600L));
        // the refused entry's log keeps its optype and carries the error; the other is rolled back
        DynamicObject failedLog = Store.find("pom_movematerials_log", 9001L);
        assertEquals("A", failedLog.getString("optype"));
        assertEquals(errors, failedLog.getString("opdesc"));
        assertEquals("C", Store.find("pom_movematerials_log", 9002L).getString("optype"));
        DynamicObject bill = Store.find("pom_movematerials", 1L);
        // isexception stays "1" because one entry failed.
        assertEquals("1", bill.getString("isexception"));
        DynamicObject failed = bill.getDynamicObjectCollection("moveentryentity").get(0);
        assertEquals(500L, failed.getLong("returnorderid"));
        assertEquals("R500", failed.getString("returnorderbillno"));
        assertEquals(0L, bill.getDynamicObjectCollection("moveentryentity").get(1).getLong("proorderid"));
    }
}
