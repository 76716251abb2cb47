/*
 * Checks EpmAdjustBillApiHelper, which saves, changes the state of and queries budget adjustment
 * bills through OpenAPI calls under /v2/bgm/adjust, and also builds a save parameter from OLAP
 * data. The api helper registers an answer for one URL and records every URL and request body it
 * receives in urls and bodies. Tests can therefore assert both what was sent and how the helper
 * reads the result. Failures surface as a KDBizException whose message is an operation-specific
 * prefix followed by the API message.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.utils.EpmAdjustBillApiHelper.AdjustBillDetailParam;
import kd.bd.mpdm.common.utils.EpmAdjustBillApiHelper.AdjustBillSaveParam;
import kd.bd.mpdm.common.utils.EpmAdjustBillApiHelper.CustomDimParam;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.standin.StandIn;

class EpmAdjustBillApiHelperTest {

    /**
     * JUnit creates a new test instance for each test by default, so both lists start empty and
     * the first call of a test lands at index 0.
     */
    private final List<String> urls = new ArrayList<>();
    private final List<Map<String, Object>> bodies = new ArrayList<>();

    @BeforeEach
    void setUp() {
        StandIn.reset();
    }

    /** OpenAPI of the budget application at url: records the call, answers status/message/data. */
    @SuppressWarnings("unchecked")
    private void api(String url, boolean status, String message, Object data) {
        // Registering the same URL again replaces the earlier answer, and the failure tests rely
        // on this to change the result from one step to the next.
        StandIn.register("openapi:" + url, (StandIn.Handler) (u, args) -> {
            urls.add(u);
            bodies.add((Map<String, Object>) args[0]);
            OpenApiResult r = new OpenApiResult();
            r.setStatus(status);
            r.setMessage(message);
            r.setData(data);
            return r;
        });
    }

    /**
     * Runs the call, requires a KDBizException and returns its message so it can be compared
     * exactly or in part.
     */
    private static String msg(Runnable r) {
        return assertThrows(KDBizException.class, r::run).getMessage();
    }

    @Test
    @SuppressWarnings("unchecked")
    void d1SaveAdjustBill() {
        api("/v2/bgm/adjust/save", true, null, Map.of("billNumber", "ADJ-001"));
        AdjustBillSaveParam p = new AdjustBillSaveParam();
        p.setModelNumber("AT_024");
        p.setVersionNumber("A1-2.000");
        p.setCurrencyNumber("00");
        AdjustBillDetailParam d = new AdjustBillDetailParam();
        d.setEntityNumber("11");
        d.setAccountNumber("A502N");
        d.setAdjustData(new BigDecimal("12345.00"));
        d.setCustomDimList(List.of(new CustomDimParam("Project", "P001")));
        p.setDetailList(List.of(d));

        // The returned bill number is the billNumber entry of the result data map.
        assertEquals("ADJ-001", EpmAdjustBillApiHelper.saveBill(p));
        // The parameter is sent under requestDto with billType 1. Model and entity go out as maps
        // holding only a number, and unset fields such as bizModel and metric are left out of the
        // body.
        Map<String, Object> dto = (Map<String, Object>) bodies.get(0).get("requestDto");
        assertEquals(1, dto.get("billType"));
        assertEquals(Map.of("number", "AT_024"), dto.get("model"));
        assertFalse(dto.containsKey("bizModel"));
        Map<String, Object> detail = ((List<Map<String, Object>>) dto.get("detailList")).get(0);
        assertEquals(Map.of("number", "11"), detail.get("entity"));
        assertEquals(new BigDecimal("12345.00"), detail.get("adjustData"));
        assertFalse(detail.containsKey("metric"));
        assertEquals(List.of(Map.of("dimNumber", "Project", "memberNumber", "P001")), detail.get("customDimList"));
    }

    @Test
    void adjustBillSaveFailures() {
        api("/v2/bgm/adjust/save", false, "bad", null);
        // A false status gives the save failure prefix followed by the API message.
        assertEquals("保存全面预算调整单失败：bad", msg(() -> EpmAdjustBillApiHelper.saveBill(new AdjustBillSaveParam())));
        // success without a bill number, from a map or a bean without getBillNumber
        api("/v2/bgm/adjust/save", true, null, Map.of("x", 1));
        // Data without billNumber fails with a format error. A plain object with no getBillNumber
        // getter fails because no bill number can be extracted.
        assertTrue(msg(() -> EpmAdjustBillApiHelper.saveBill(new AdjustBillSaveParam())).startsWith("保存全面预算调整单失败：API返回数据格式异常"));
        api("/v2/bgm/adjust/save", true, null, new Object());
        assertTrue(msg(() -> EpmAdjustBillApiHelper.saveBill(new AdjustBillSaveParam())).contains("无法提取单据编号"));
        // A null result from the call gets its own empty-result message rather than a format
        // error.
        StandIn.register("openapi:/v2/bgm/adjust/save", (StandIn.Handler) (u, a) -> null);
        assertEquals("保存全面预算调整单失败：API调用返回结果为空。", msg(() -> EpmAdjustBillApiHelper.saveBill(new AdjustBillSaveParam())));
    }

    @Test
    void d2ChangeBillState() {
        api("/v2/bgm/adjust/audit", true, null, null);
        // A state change sends only billNumber as the body, to /v2/bgm/adjust/ followed by the
        // operation name.
        EpmAdjustBillApiHelper.auditBill("ADJ-001");
        assertEquals(List.of("/v2/bgm/adjust/audit"), urls);
        assertEquals(Map.of("billNumber", "ADJ-001"), bodies.get(0));

        // Each operation pairs its URL segment with the verb its failure message starts with, and
        // every one of them is answered with a failure.
        String[][] ops = {{"submit", "提交"}, {"unsubmit", "撤销"}, {"audit", "审核"}, {"unaudit", "反审核"}, {"delete", "删除"}};
        for (String[] op : ops) {
            api("/v2/bgm/adjust/" + op[0], false, "locked", null);
        }
        assertEquals("提交全面预算调整单失败：locked", msg(() -> EpmAdjustBillApiHelper.submitBill("B")));
        assertEquals("撤销全面预算调整单失败：locked", msg(() -> EpmAdjustBillApiHelper.unsubmitBill("B")));
        assertEquals("审核全面预算调整单失败：locked", msg(() -> EpmAdjustBillApiHelper.auditBill("B")));
        assertEquals("反审核全面预算调整单失败：locked", msg(() -> EpmAdjustBillApiHelper.unauditBill("B")));
        assertEquals("删除全面预算调整单失败：locked", msg(() -> EpmAdjustBillApiHelper.deleteBill("B")));
    }

    /**
     * Result bean with a getBillStatus getter, used to show that the query can read the status
     * from a bean as well as from a list of maps.
     */
    public static class Status {
        public String getBillStatus() {
            return "B";
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void d3QueryBillStatus() {
        // The status is the billStatus of the first map in the list. The request carries the model
        // number, the bill number and billType 1.
        api("/v2/bgm/adjust/query", true, null, List.of(Map.of("billStatus", "C")));
        assertEquals("C", EpmAdjustBillApiHelper.queryBillStatus("AT_024", "ADJ-001"));
        assertEquals(Map.of("modelNumber", "AT_024", "billNumber", "ADJ-001", "billType", 1), bodies.get(0).get("requestDto"));
        // An empty list gives null rather than an exception.
        api("/v2/bgm/adjust/query", true, null, List.of());
        assertNull(EpmAdjustBillApiHelper.queryBillStatus("AT_024", "ADJ-001"));
        api("/v2/bgm/adjust/query", true, null, new Status());
        assertEquals("B", EpmAdjustBillApiHelper.queryBillStatus("AT_024", "ADJ-001"));
        // A failed query is wrapped twice: the query-status prefix is put in front of the plain
        // query failure message.
        api("/v2/bgm/adjust/query", false, "gone", null);
        assertEquals("查询全面预算调整单状态失败：查询全面预算调整单失败：gone",
            msg(() -> EpmAdjustBillApiHelper.queryBillStatus("AT_024", "ADJ-001")));
    }

    @Test
    void d4BuildAdjustParamFromOlapData() {
        // Each row holds the amount at index 0 and the member of dims[i] at index i+1.
        String[] dims = {"Entity", "Account", "Version", "Currency", "Year", "Period", "Project"};
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[] {12.345, "11", "A502N", "A1-2.000", "00", "FY2025", "M12", "P001"});
        OlapDataEntity olap = new OlapDataEntity("AT_024", "default", "BBM1", 7, dims, rows);

        // Version, Currency and Year fill the head of the save parameter, while Entity, Account
        // and Period go to the detail. Project becomes a custom dimension. The blank reason is
        // replaced by the default reason.
        AdjustBillSaveParam p = EpmAdjustBillApiHelper.buildAdjustParamFromOlapData(olap, "");
        assertEquals("AT_024", p.getModelNumber());
        assertEquals("A1-2.000", p.getVersionNumber());
        assertEquals("00", p.getCurrencyNumber());
        assertEquals("FY2025", p.getYearNumber());
        assertEquals("BBM1", p.getBizModelNumber());
        assertNull(p.getDataTypeNumber());
        assertEquals("制造预算调整。", p.getAdjustReason());
        assertEquals(1, p.getDetailList().size());
        AdjustBillDetailParam d = p.getDetailList().get(0);
        assertEquals("11", d.getEntityNumber());
        assertEquals("A502N", d.getAccountNumber());
        assertEquals("M12", d.getPeriodNumber());
        // 12.345 comes back rounded to two decimal places as 12.35.
        assertEquals(new BigDecimal("12.35"), d.getAdjustData());
        assertEquals(1, d.getCustomDimList().size());
        assertEquals("Project", d.getCustomDimList().get(0).getDimNumber());
        assertEquals("P001", d.getCustomDimList().get(0).getMemberNumber());
    }

    @Test
    void adjustParamRowRules() {
        // system dims besides the head ones are skipped; blank members, bad values and short rows
        String[] dims = {"Scenario", "Entity", "BudgetPeriod", "Metric", "Process", "Project"};
        List<Object[]> rows = new ArrayList<>();
        // Scenario and Process are skipped, and the blank Entity member leaves entityNumber null.
        // The row ends before Project, so no custom dimension is built. The value x is not a
        // number, so the amount becomes 0.00.
        rows.add(new Object[] {"x", "S1", " ", "BP1", "AMT", "PR1"});
        // The null row yields no detail, while the short row still yields one holding only an
        // amount, which makes two details.
        rows.add(null);
        rows.add(new Object[] {"-1.005"});
        AdjustBillSaveParam p = EpmAdjustBillApiHelper.buildAdjustParamFromOlapData(
            new OlapDataEntity("M", "default", null, 6, dims, rows), "why");
        assertEquals("why", p.getAdjustReason());
        assertEquals(2, p.getDetailList().size());
        AdjustBillDetailParam d = p.getDetailList().get(0);
        assertEquals(new BigDecimal("0.00"), d.getAdjustData());
        assertNull(d.getEntityNumber());
        assertEquals("BP1", d.getBudgetPeriodNumber());
        assertEquals("AMT", d.getMetricNumber());
        assertNull(d.getCustomDimList());
        // toMap contains only the fields that are set, with each reference as a map holding its
        // number.
        assertEquals(Map.of("budgetPeriod", Map.of("number", "BP1"), "metric", Map.of("number", "AMT"),
            "adjustData", new BigDecimal("0.00")), d.toMap());
        // -1.005 becomes -1.01, so an exact half is rounded away from zero.
        assertEquals(new BigDecimal("-1.01"), p.getDetailList().get(1).getAdjustData());
    }
}
