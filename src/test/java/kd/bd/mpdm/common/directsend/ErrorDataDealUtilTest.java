/*
 * Tests ErrorDataDealUtil.dealErrorData, which takes ids of pom_directsend_log rows and acts on
 * the bill linked from each logged allocation row. For optype A it unaudits and deletes the linked
 * bill, clears the link and resets the head status. Other optypes carry the linked bill on to
 * audited. A refused operation keeps the links, records the error on the log and adds a new log
 * naming the row. The call also moves every pom_directdeal_log row into pom_directsend_log.
 */
package kd.bd.mpdm.common.directsend;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.directdel.DirectDelFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class ErrorDataDealUtilTest {


    @BeforeEach
    void setUp() {
        StandIn.reset();
        DirectDelFixture.declare();
        // a11 shows how old rows migrate into this log: billno goes to directdelbillno, errmsg to
        // opdesc, and optype is kept.
        Entities.entity("pom_directsend_log").longField("directdelbillid").text("directdelbillno")
            .longField("alloentryid").integer("entryseq").text("optype").text("opdesc", 2000).text("username")
            .text("opname").datetime("opdate");
        Entities.entity("pom_directdeal_log").longField("directdelbillid").text("billno").longField("alloentryid")
            .integer("entryrow").text("errmsg", 2000).ref("creator", "bos_user").datetime("createtime").text("optype");
        Entities.bill("im_mdc_mftmanuinbill");
        Entities.bill("im_mdc_mftproorder");
        Entities.bill("im_purinbill");
    }


    /**
     * The cast assumes the generated key is a Long.
     */
    private static long target(String entity, String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("billstatus", status);
        return (Long) DirectDelFixture.save(bill).getPkValue();
    }

    /** A direct-delivery bill whose second allocation row links the given bills, and a log of it. */
    private static DynamicObject billAndLog(long logId, String optype, String link, long linkedId) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pom_directdelbill");
        bill.set("billno", "DD-" + logId);
        bill.set("directdeltstatus", "B");
        // A blank first allocation row makes the linked row the second one, so the refused-unaudit
        // case expects entryseq 2.
        bill.getDynamicObjectCollection("allo_entry").addNew();
        DynamicObject allo = bill.getDynamicObjectCollection("allo_entry").addNew();
        // The prefix builds both field names: for "manuinbill" and 5 this sets manuinbillid = 5
        // and manuinbillentryid = 6.
        allo.set(link + "id", linkedId);
        allo.set(link + "entryid", linkedId + 1);
        DirectDelFixture.save(bill);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pom_directsend_log");
        log.set("id", logId);
        log.set("directdelbillid", bill.getPkValue());
        // The entry key is read after save, because it is generated by the save.
        log.set("alloentryid", allo.getPkValue());
        log.set("optype", optype);
        DirectDelFixture.save(log);
        return bill;
    }

    private static DynamicObject stored(String entity, Object pk) {
        return Store.find(entity, pk);
    }

    @Test
    void a11RollBackFailedFollowUps() {
        long manuin = target("im_mdc_mftmanuinbill", "C");
        DynamicObject bill = billAndLog(1L, "A", "manuinbill", manuin);
        // a row of the old log table moves to the new one
        DynamicObject old = BusinessDataServiceHelper.newDynamicObject("pom_directdeal_log");
        old.set("billno", "DD-OLD");
        old.set("optype", "B");
        old.set("errmsg", "old error");
        DirectDelFixture.save(old);

        // An empty string means every log was handled without error.
        assertEquals("", ErrorDataDealUtil.dealErrorData(new HashSet<>(Set.of(1L))));

        assertNull(stored("im_mdc_mftmanuinbill", manuin), "unaudited and deleted");
        DynamicObject after = stored("pom_directdelbill", bill.getPkValue());
        // Index 1 is the linked allocation row; its links are cleared to 0.
        assertEquals(0L, after.getDynamicObjectCollection("allo_entry").get(1).getLong("manuinbillid"));
        assertEquals(0L, after.getDynamicObjectCollection("allo_entry").get(1).getLong("manuinbillentryid"));
        assertEquals("A", after.getString("directdeltstatus"));
        DynamicObject log = stored("pom_directsend_log", 1L);
        assertEquals("C", log.getString("optype"));
        assertEquals("回滚成功。", log.getString("opdesc"));
        // Migrated rows are removed from the old table.
        assertTrue(Store.all("pom_directdeal_log").isEmpty());
        assertTrue(Store.all("pom_directsend_log").stream().anyMatch(l -> "DD-OLD".equals(l.getString("directdelbillno"))
            && "old error".equals(l.getString("opdesc")) && "B".equals(l.getString("optype"))));
    }

    @Test
    void otherOptypeFinishesAndRefusedUnauditKeepsLinks() {
        // any other optype finishes the follow-ups: submit A, audit A and B
        long pro = target("im_mdc_mftproorder", "A");
        // Optype B with a bill in status A ends with that bill at C, its link kept and the head at
        // C.
        DynamicObject bill = billAndLog(2L, "B", "proorder", pro);
        assertEquals("", ErrorDataDealUtil.dealErrorData(new HashSet<>(Set.of(2L))));
        assertEquals("C", stored("im_mdc_mftproorder", pro).getString("billstatus"));
        DynamicObject after = stored("pom_directdelbill", bill.getPkValue());
        assertEquals(pro, after.getDynamicObjectCollection("allo_entry").get(1).getLong("proorderid"));
        assertEquals("C", after.getString("directdeltstatus"));

        // a refused unaudit: the link and the head stay, the log stays open with the error, and a
        // new log names the allocation row (seq 2)
        long purin = target("im_purinbill", "C");
        // The handler returns a message for the unaudit of im_purinbill, which makes that unaudit
        // refuse.
        StandIn.register("operation:im_purinbill/unaudit", (StandIn.Handler) (op, args) -> "downstream bill exists");
        DynamicObject failed = billAndLog(3L, "A", "purinbill", purin);
        String error = ErrorDataDealUtil.dealErrorData(new HashSet<>(Set.of(3L)));
        assertTrue(error.contains("downstream bill exists"), error);
        assertEquals("C", stored("im_purinbill", purin).getString("billstatus"));
        DynamicObject head = stored("pom_directdelbill", failed.getPkValue());
        assertEquals(purin, head.getDynamicObjectCollection("allo_entry").get(1).getLong("purinbillid"));
        assertEquals("B", head.getString("directdeltstatus"));
        DynamicObject log = stored("pom_directsend_log", 3L);
        assertEquals("A", log.getString("optype"));
        assertTrue(log.getString("opdesc").contains("downstream bill exists"));
        // The added log is the one whose id is not among the three logs seeded by this class.
        List<DynamicObject> added = Store.all("pom_directsend_log").stream()
            .filter(l -> l.getLong("id") != 1L && l.getLong("id") != 2L && l.getLong("id") != 3L).toList();
        assertEquals(1, added.size());
        assertEquals(2, added.get(0).getInt("entryseq"));
        assertEquals("DD-3", added.get(0).getString("directdelbillno"));
        assertEquals(failed.getPkValue(), added.get(0).getLong("directdelbillid"));
    }
}
