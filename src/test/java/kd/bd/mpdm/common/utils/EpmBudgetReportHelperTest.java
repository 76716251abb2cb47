/*
 * Exercises EpmBudgetReportHelper on a budget bill whose mapping to a budget model is stored in an
 * mpdm_epm_model_rel record. config writes that record and bill builds the document; the helper
 * loads the relation, turns the bill into OLAP rows, optionally auto-adds dimension members, saves
 * the data and checks balances. OpenAPI calls go through handlers from api, which record paths and
 * params in call order. Balance queries go through a separate dispatch handler for
 * epm/eb/BgControlService.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class EpmBudgetReportHelperTest {

    /**
     * Bill entity number: stored as controlbill to pick the relation, and echoed in configuration
     * error messages.
     */
    private static final String BILL = "pmpd_xbudgetbill";
    private final List<String> urls = new ArrayList<>();
    private final List<Map<String, Object>> params = new ArrayList<>();

    /**
     * Declares the fields the helper reads; reset in setUp clears them, so they are declared again
     * for every test.
     */
    private static void declare() {
        Entities.basedata("epm_model").text("shownumber").text("reporttype");
        Entities.basedata("epm_businessmodel");
        Entities.basedata("epm_dimensionview");
        Entities.basedata("bos_org");
        Entities.basedata("bd_project");
        Entities.basedata("bd_account");
        Entities.entity("mpdm_epm_model_rel").text("controlbill").ref("epm", "epm_model")
            .ref("bizmodel", "epm_businessmodel").text("amount")
            .entry("entryentity", e -> e.text("dimension").text("defalutmember").text("fieldmapping")
                .ref("defaultview", "epm_dimensionview").text("parentmember").bool("projectdimension"));
        Entities.bill(BILL).ref("org", "bos_org").ref("project", "bd_project")
            .entry("entryentity", e -> e.ref("account", "bd_account").decimal("amount"));
    }

    @BeforeEach
    void setUp() {
        StandIn.reset();
        declare();
        // Both write endpoints answer success with an empty errors map, so reports and member adds
        // pass unless a test registers a failing answer.
        for (String url : new String[] {"/v2/bgmd/member/addnew", "/v2/bgmd/shrek/save"}) {
            api(url, Map.of("errors", Map.of()));
        }
    }

    @SuppressWarnings("unchecked")
    private void api(String url, Object data) {
        StandIn.register("openapi:" + url, (StandIn.Handler) (u, args) -> {
            urls.add(u);
            params.add((Map<String, Object>) ((Map<String, Object>) args[0]).get("params"));
            OpenApiResult r = new OpenApiResult();
            r.setStatus(true);
            r.setData(data);
            return r;
        });
    }

    /**
     * Sets alternating field/value pairs and saves the object, so it can be referenced and later
     * loaded from the store.
     */
    private static DynamicObject saved(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    /** The relation config of the bill type: model M1 (report type, amount path) and the dimension rows. */
    private static void config(String reportType, String amount, Object[]... rows) {
        // Removes any earlier relation record so loadRelConfig finds only the one built here; some
        // tests call config more than once.
        for (DynamicObject old : Store.all("mpdm_epm_model_rel")) {
            Store.remove("mpdm_epm_model_rel", old.getPkValue());
        }
        DynamicObject rel = BusinessDataServiceHelper.newDynamicObject("mpdm_epm_model_rel");
        rel.set("controlbill", BILL);
        // The model's number and shownumber are both M1, so M1 is the model code the helper
        // reports; the report type is given as a string.
        rel.set("epm", saved("epm_model", "number", "M1", "shownumber", "M1", "reporttype", reportType));
        rel.set("amount", amount);
        for (Object[] r : rows) {
            DynamicObject row = rel.getDynamicObjectCollection("entryentity").addNew();
            row.set("dimension", r[0]);
            row.set("defalutmember", r[1]);
            row.set("fieldmapping", r[2]);
            // A row with a fourth element is marked as the project dimension and takes that
            // element as parent member; three-element rows get false and a null parent.
            row.set("projectdimension", r.length > 3);
            row.set("parentmember", r.length > 3 ? r[3] : null);
        }
        SaveServiceHelper.save(new DynamicObject[] {rel});
    }

    private static void standardConfig() {
        // Amount path entryentity.amount selects entry mode, one OLAP row per entry row; Entity
        // maps to org, Project to project with parent PALL, and Account to each entry row's
        // account.
        config("1", "entryentity.amount", new Object[] {"Entity", "E0", "org"},
            new Object[] {"Project", "P0", "project", "PALL"}, new Object[] {"Account", "A0", "entryentity.account"});
    }

    /** The bill: org ORG1, project PRJ1, entry rows (ACC1, 100) and (no account, 50). */
    private static DynamicObject bill() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("id", 501L);
        bill.set("org", saved("bos_org", "number", "ORG1", "name", "Org 1"));
        bill.set("project", saved("bd_project", "number", "PRJ1", "name", "Prj 1"));
        DynamicObject r1 = bill.getDynamicObjectCollection("entryentity").addNew();
        r1.set("account", saved("bd_account", "number", "ACC1", "name", "Acc 1"));
        r1.set("amount", new BigDecimal("100"));
        DynamicObject r2 = bill.getDynamicObjectCollection("entryentity").addNew();
        // The second row has no account, so its Account value falls back to the default member A0.
        r2.set("amount", new BigDecimal("50"));
        return bill;
    }

    /**
     * Turns each Object[] row into a list with the leading amount as an int, so 100 compares equal
     * whatever the BigDecimal scale; intValueExact throws on a fractional amount.
     */
    private static List<List<Object>> rows(List<Object[]> rows) {
        List<List<Object>> out = new ArrayList<>();
        for (Object[] r : rows) {
            List<Object> values = new ArrayList<>(Arrays.asList(r));
            values.set(0, ((BigDecimal) r[0]).intValueExact());
            out.add(values);
        }
        return out;
    }

    private static String msg(Runnable r) {
        return assertThrows(KDBizException.class, r::run).getMessage();
    }

    @Test
    void d9LoadRelConfig() {
        standardConfig();
        DynamicObject rel = EpmBudgetReportHelper.loadRelConfig(BILL);
        assertEquals("M1", rel.getDynamicObject("epm").getString("shownumber"));
        assertEquals("entryentity.amount", rel.getString("amount"));
        assertEquals(3, rel.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void relConfigErrors() {
        // Having no relation record and having a record without a model both give the same
        // save-the-model-first message.
        assertEquals("请先在项目策划-参数配置-项目预算体系关系配置中保存体系。", msg(() -> EpmBudgetReportHelper.loadRelConfig(BILL)));
        DynamicObject rel = BusinessDataServiceHelper.newDynamicObject("mpdm_epm_model_rel");
        rel.set("controlbill", BILL);
        SaveServiceHelper.save(new DynamicObject[] {rel});
        assertEquals("请先在项目策划-参数配置-项目预算体系关系配置中保存体系。", msg(() -> EpmBudgetReportHelper.loadRelConfig(BILL)));
        // A shownumber of one space counts as an empty model code, and that message includes the
        // bill type.
        rel.set("epm", saved("epm_model", "number", "M1", "shownumber", " "));
        SaveServiceHelper.save(new DynamicObject[] {rel});
        assertEquals("预算体系编码为空，单据类型：pmpd_xbudgetbill。", msg(() -> EpmBudgetReportHelper.loadRelConfig(BILL)));
        rel.set("epm", saved("epm_model", "number", "M2", "shownumber", "M2"));
        SaveServiceHelper.save(new DynamicObject[] {rel});
        // With a valid model but no amount field set, loading fails on the missing amount path.
        assertEquals("项目预算体系配置中未配置预算金额字段。", msg(() -> EpmBudgetReportHelper.loadRelConfig(BILL)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void d10BuildOlapData() {
        standardConfig();
        // Without member creation no API call is made; the dataset is "default", the business
        // model stays null and dimensions follow the order of the config rows.
        OlapDataEntity olap = EpmBudgetReportHelper.buildOlapData(bill(), false);
        assertEquals("M1", olap.getModelNumber());
        assertEquals("default", olap.getDatasetNumber());
        assertNull(olap.getBizModel());
        assertArrayEquals(new String[] {"Entity", "Project", "Account"}, olap.getDimensions());
        // Each row is the amount followed by one member per dimension; row 2 has no account, so it
        // gets the default A0.
        assertEquals(List.of(List.of(100, "ORG1", "PRJ1", "ACC1"), List.of(50, "ORG1", "PRJ1", "A0")), rows(olap.getShrekSaveData()));
        assertTrue(urls.isEmpty());

        // With member creation one addnew call is made per dimension, so three calls;
        // params.get(1) is the Project dimension, the second config row.
        EpmBudgetReportHelper.buildOlapData(bill(), true);
        assertEquals(3, urls.size());
        Map<String, Object> project = params.get(1);
        assertEquals("Project", project.get("dimNumber"));
        assertEquals("default", project.get("datasetNumber"));
        List<Map<String, Object>> members = (List<Map<String, Object>>) project.get("members");
        // The project call sends two members; the one at index 1 is PRJ1 with its name, parent
        // PALL, and leaf and enabled set true.
        assertEquals(2, members.size());
        assertEquals("PRJ1", members.get(1).get("number"));
        assertEquals("Prj 1", members.get(1).get("name"));
        assertEquals("PALL", members.get(1).get("parent"));
        assertEquals(true, members.get(1).get("isleaf"));
        assertEquals(true, members.get(1).get("enable"));
        // The Account call sends one member, so only the bill's real account ACC1 is added, not
        // the default A0.
        assertEquals(1, ((List<?>) params.get(2).get("members")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void billNamePrefixedBasedataMappingAddsMemberByNumber() {
        // A mapping of the upper-cased bill number plus ".project" resolves to the head project
        // field just as "project" does.
        config("1", "entryentity.amount", new Object[] {"Project", "P0", BILL.toUpperCase() + ".project", "PALL"});
        OlapDataEntity olap = EpmBudgetReportHelper.buildOlapData(bill(), true);
        assertEquals(List.of(List.of(100, "PRJ1"), List.of(50, "PRJ1")), rows(olap.getShrekSaveData()));
        Map<String, Object> m = ((List<Map<String, Object>>) params.get(0).get("members")).get(0);
        assertEquals("PRJ1", m.get("number"));
        assertEquals("Prj 1", m.get("name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void headModeAndConfigChecks() {
        // head mode: amount not on an entry; a plain text mapping is sent as number and name
        Entities.bill("pmpd_headbill").text("code").decimal("amt");
        DynamicObject rel = BusinessDataServiceHelper.newDynamicObject("mpdm_epm_model_rel");
        rel.set("controlbill", "pmpd_headbill");
        rel.set("epm", saved("epm_model", "number", "M9", "shownumber", "M9", "reporttype", "6"));
        rel.set("amount", "amt");
        DynamicObject row = rel.getDynamicObjectCollection("entryentity").addNew();
        row.set("dimension", "Account");
        row.set("defalutmember", "A0");
        row.set("fieldmapping", "code");
        SaveServiceHelper.save(new DynamicObject[] {rel});
        DynamicObject head = BusinessDataServiceHelper.newDynamicObject("pmpd_headbill");
        head.set("code", "C7");
        head.set("amt", new BigDecimal("7"));
        // Amount path "amt" names a head field, so the whole bill gives a single row.
        OlapDataEntity olap = EpmBudgetReportHelper.buildOlapData(head, true);
        // The string report type "6" from the model becomes the int 6.
        assertEquals(6, olap.getReportType());
        assertEquals(List.of(List.of(7, "C7")), rows(olap.getShrekSaveData()));
        Map<String, Object> m = ((List<Map<String, Object>>) params.get(0).get("members")).get(0);
        assertEquals("C7", m.get("number"));
        assertEquals("C7", m.get("name"));

        // report type 6 needs a default view for other dimensions
        row.set("dimension", "Project");
        SaveServiceHelper.save(new DynamicObject[] {rel});
        assertEquals("预算体系关系配置校验失败：维度 [Project] 未配置 [默认视图]，单据类型：pmpd_headbill。",
            msg(() -> EpmBudgetReportHelper.buildOlapData(head, false)));
        // a project dimension needs a parent member
        config("1", "entryentity.amount", new Object[] {"Project", "P0", "project", ""});
        assertEquals("预算体系关系配置校验失败：维度 [Project] 为项目维度，未配置 [父项成员]，单据类型：pmpd_xbudgetbill。",
            msg(() -> EpmBudgetReportHelper.buildOlapData(bill(), false)));
        // an entry-mode bill without rows, and no bill
        DynamicObject empty = BusinessDataServiceHelper.newDynamicObject(BILL);
        // standardConfig replaces the config written for the previous check; the bill has no entry
        // rows, so entry mode finds no data rows.
        standardConfig();
        assertEquals("预算上报：未提取到有效数据行。", msg(() -> EpmBudgetReportHelper.buildOlapData(empty, false)));
        assertEquals("单据对象不能为空。", msg(() -> EpmBudgetReportHelper.buildOlapData(null, false)));
    }

    @Test
    void d11Report() {
        standardConfig();
        // report adds the members of each dimension before the single save, as the expected path
        // order shows.
        EpmBudgetReportHelper.report(bill());
        assertEquals(List.of("/v2/bgmd/member/addnew", "/v2/bgmd/member/addnew", "/v2/bgmd/member/addnew",
            "/v2/bgmd/shrek/save"), urls);
        Map<String, Object> save = params.get(3);
        assertEquals("M1", save.get("modelNumber"));
        assertEquals("default", save.get("datasetNumber"));
        assertArrayEquals(new String[] {"Entity", "Project", "Account"}, (String[]) save.get("dimensions"));
        @SuppressWarnings("unchecked")
        List<Object[]> data = (List<Object[]>) save.get("data");
        assertEquals(List.of(List.of(100, "ORG1", "PRJ1", "ACC1"), List.of(50, "ORG1", "PRJ1", "A0")), rows(data));

        // a member error stops the report before the save
        urls.clear();
        // An error for ORG1 from the first member add aborts the report, so the save endpoint is
        // never reached.
        api("/v2/bgmd/member/addnew", Map.of("errors", Map.of("ORG1", "dup")));
        assertEquals("自动添加成员ORG1存在异常：dup\n", msg(() -> EpmBudgetReportHelper.report(bill())));
        assertFalse(urls.contains("/v2/bgmd/shrek/save"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void d12CheckBalance() {
        standardConfig();
        List<Object[]> calls = new ArrayList<>();
        // Held in an array so each check below can change what the handler returns; each object's
        // actual is matched to the OLAP row with the same index.
        String[] answer = {"[{\"actual\":120},{\"actual\":10}]"};
        StandIn.register("dispatch:epm/eb/BgControlService", (StandIn.Handler) (method, args) -> {
            assertEquals("queryMemBalance", method);
            calls.add(args);
            return answer[0];
        });
        assertEquals("预算校验失败：已占用金额（120）大于当前汇报金额（100），无法修改。",
            msg(() -> EpmBudgetReportHelper.checkBalance(bill())));
        // The first argument is the primary key of the stored model and the second a list of
        // member maps, one per OLAP row.
        assertEquals(Store.all("epm_model").get(0).getPkValue(), calls.get(0)[0]);
        List<Map<String, String>> members = (List<Map<String, String>>) calls.get(0)[1];
        assertEquals(Map.of("Entity", "ORG1", "Project", "PRJ1", "Account", "A0"), members.get(1));

        // An actual equal to the row amount passes, and an empty answer string passes; only an
        // actual greater than its own row's amount fails, as 51 against 50 shows.
        answer[0] = "[{\"actual\":100},{\"actual\":50}]";
        EpmBudgetReportHelper.checkBalance(bill());
        answer[0] = "";
        EpmBudgetReportHelper.checkBalance(bill());
        answer[0] = "[{\"actual\":10},{\"actual\":51}]";
        assertEquals("预算校验失败：已占用金额（51）大于当前汇报金额（50），无法修改。",
            msg(() -> EpmBudgetReportHelper.checkBalance(bill())));
        answer[0] = "not json";
        // A reply that is not JSON fails with the parse-error prefix followed by parser detail.
        assertTrue(msg(() -> EpmBudgetReportHelper.checkBalance(bill())).startsWith("解析预算余额返回失败："));
        StandIn.register("dispatch:epm/eb/BgControlService", (StandIn.Handler) (method, args) -> {
            throw new IllegalStateException("offline");
        });
        // An exception from the service is wrapped with its message, "offline", in the
        // balance-query failure text.
        assertEquals("查询预算余额失败：offline。", msg(() -> EpmBudgetReportHelper.checkBalance(bill())));
    }
}
