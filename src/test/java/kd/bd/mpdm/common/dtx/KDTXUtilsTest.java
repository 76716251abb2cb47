/*
 * Tests KDTXUtils around distributed transactions. setUp registers a branch handler for SERVICE
 * that records every call and throws a flagged error for any bizId starting "9,". chargeAgainst
 * opens an EC branch through executeEC. Inside TX.required the branch does not run until the
 * transaction commits, so branchCalls stays empty until the try block closes. The tests then
 * inspect the recorded sessions, the unfinished and failed-branch lookups, the flag wrapping and
 * retry detection.
 */
package kd.bd.mpdm.common.dtx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.standin.Dtx;
import kd.bos.standin.Session;
import kd.bos.standin.StandIn;

class KDTXUtilsTest {

    private static final String SERVICE = "kd.bd.mpdm.mservice.dtx.ChargeAgainstDtxImpl";
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty every
     * time.
     */
    private final List<Object[]> branchCalls = new ArrayList<>();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // the charge-against branch service: fails with a flagged business message for bizId "9,…"
        StandIn.register("dtx:" + SERVICE, (StandIn.Handler) (scene, args) -> {
            // Each entry holds the scene, args[0] (the CommonParam, as d19 reads it) and args[1]
            // (the bizId string).
            branchCalls.add(new Object[] {scene, args[0], args[1]});
            if (((String) args[1]).startsWith("9,")) {
                KDTXUtils.throwExceptionWithFlag("库存不足");
            }
            return null;
        });
    }

    private static void chargeAgainst(String scenes, String bizId, List<String> billnos) {
        CommonParam param = new CommonParam();
        param.put("billId", bizId);
        // Argument order, as the d19 assertions trace it: session scenes, branch scenes, cloud id,
        // app id, route key, service, business type, bill numbers, param, bizId, async.
        KDTXUtils.executeEC(scenes, "chargeagainst", "bd", "mpdm", "scm", SERVICE, "sfc_processreportbill", billnos, param,
            bizId, false);
    }

    @Test
    void d19OpenEcBranch() {
        try (TXHandle tx = TX.required()) {
            chargeAgainst("mpdm_processreporttpl", "5,sfc_processreportbill#4", List.of("R001"));
            // The branch is only queued at this point; it runs on commit.
            assertTrue(branchCalls.isEmpty());
        }
        Dtx.Session s = Dtx.sessions().get(0);
        assertEquals("mpdm_processreporttpl", s.scenesCode);
        assertEquals("scm", s.routeKey);
        assertEquals(GlobalSessionType.REENTRANT, s.type);
        assertEquals("sfc_processreportbill", s.businessType);
        assertEquals(List.of("R001"), s.businessInfo);
        assertFalse(s.async);
        Dtx.Branch b = s.branches.get(0);
        assertEquals(List.of("bd", "mpdm", SERVICE, "chargeagainst", "5,sfc_processreportbill#4"),
            List.of(b.cloudId(), b.appId(), b.serviceName(), b.branchScenesCode(), b.bizId()));
        // the branch ran at commit with its param
        assertEquals(1, branchCalls.size());
        assertEquals("5,sfc_processreportbill#4", ((CommonParam) branchCalls.get(0)[1]).get("billId"));
    }

    @Test
    void ecSessionTypes() {
        try (TXHandle tx = TX.required()) {
            // Null or empty bill numbers still give REENTRANT sessions, but with an empty list the
            // business type stays null. The third call in the same transaction gets COMBINATION,
            // while d19's first call with the same scene got REENTRANT.
            chargeAgainst("x", "1", null);
            chargeAgainst("x", "2", List.of());
            chargeAgainst("mpdm_processreporttpl", "3", List.of("R3"));
        }
        List<Dtx.Session> s = Dtx.sessions();
        assertEquals(GlobalSessionType.REENTRANT, s.get(0).type);
        assertEquals(GlobalSessionType.REENTRANT, s.get(1).type);
        assertNull(s.get(1).businessType);
        assertEquals(GlobalSessionType.COMBINATION, s.get(2).type);
        // after commit nothing is open any more
        chargeAgainst("y", "4", null);
        // Outside any transaction the new session is REENTRANT again.
        assertEquals(GlobalSessionType.REENTRANT, Dtx.sessions().get(3).type);
    }

    @Test
    void d20UnfinishedTransactionsOfBills() {
        try (TXHandle tx = TX.required()) {
            chargeAgainst("mpdm_processreporttpl", "9,sfc_processreportbill#1", List.of("B001"));
        }
        // B001's branch failed, so its session is still unfinished and the message lists only
        // B001. B002 alone yields null.
        assertEquals("单据“[B001]”存在未完成的业务逻辑，不能审核，请通过“分布式管理>分布式事务>事务查询”菜单查看相关信息。",
            KDTXUtils.checkUnFinishedDtxMsg("sfc_processreportbill", List.of("B001", "B002"), "审核"));
        assertNull(KDTXUtils.checkUnFinishedDtxMsg("sfc_processreportbill", List.of("B002"), "审核"));
        // Marks a bill as unfinished directly, with no branch run, and the operation name is
        // placed into the message.
        Dtx.declareUnfinished("om_report", "B7");
        assertTrue(KDTXUtils.checkUnFinishedDtxMsg("om_report", List.of("B7"), "删除").startsWith("单据“[B7]”存在未完成的业务逻辑，不能删除"));
    }

    @Test
    void d21FailedBranchError() {
        try (TXHandle tx = TX.required()) {
            chargeAgainst("mpdm_processreporttpl", "9,sfc_processreportbill#1", List.of("B001"));
        }
        // The lookup matches both the bizId prefix and the branch scenes code, and returns the
        // message with the flag markers removed.
        assertEquals("库存不足", KDTXUtils.checkFailBranch("9", List.of("chargeagainst")));
        assertNull(KDTXUtils.checkFailBranch("9", List.of("other")));
        assertNull(KDTXUtils.checkFailBranch("5", List.of("chargeagainst")));
        // an unflagged branch error is returned whole
        StandIn.register("dtx:" + SERVICE, (StandIn.Handler) (scene, args) -> {
            throw new IllegalStateException("timeout");
        });
        chargeAgainst("mpdm_processreporttpl", "8,x", null);
        assertEquals("timeout", KDTXUtils.checkFailBranch("8", List.of("chargeagainst")));
    }

    @Test
    void d22ThrowFlaggedException() {
        // Flagging wraps a message as "BiZ#" + message + "#BiZ". An already wrapped exception is
        // rethrown as the same instance. "#BiZ a BiZ#" lacks the full prefix and suffix, so it is
        // wrapped again.
        assertEquals("BiZ#库存不足#BiZ", assertThrows(KDBizException.class, () -> KDTXUtils.throwExceptionWithFlag("库存不足")).getMessage());
        KDBizException flagged = new KDBizException("BiZ#a#BiZ");
        assertSame(flagged, assertThrows(KDBizException.class, () -> KDTXUtils.throwExceptionWithFlag(flagged)));
        assertEquals("BiZ#plain#BiZ", assertThrows(KDBizException.class,
            () -> KDTXUtils.throwExceptionWithFlag(new KDBizException("plain"))).getMessage());
        assertEquals("BiZ##BiZ a BiZ##BiZ", assertThrows(KDBizException.class,
            () -> KDTXUtils.throwExceptionWithFlag(new KDBizException("#BiZ a BiZ#"))).getMessage());
    }

    @Test
    void d23DetectRetry() {
        // The xid X1 has a commit retry count of 2, so it counts as a retry. X2 has no row and an
        // empty xid matches nothing, so both give false.
        DB.execute(DBRoute.base, "create table t_cbs_dtx_retry_stat (fxid varchar(64), fcommit_retry_count int)", null);
        DB.execute(DBRoute.base, "insert into t_cbs_dtx_retry_stat values (?, ?)", new Object[] {"X1", 2});
        Session.xid("X1");
        assertTrue(KDTXUtils.isRetry());
        Session.xid("X2");
        assertFalse(KDTXUtils.isRetry());
        Session.xid("");
        assertFalse(KDTXUtils.isRetry());
    }
}
