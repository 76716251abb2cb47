/*
 * Checks EpmBudgetApiHelper against handlers registered per OpenAPI path. Each test registers a
 * response for a path, calls the helper, then inspects the "params" map the helper sent and either
 * the returned value or the KDBizException message. The handler from api appends to urls and
 * params in call order, so params.get(n) is the nth call made within one test. Registering a path
 * again makes later calls get the new response, which the failure test uses to switch answers
 * mid-test.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.standin.StandIn;

class EpmBudgetApiHelperTest {

    /**
     * Paths the helper called, in order; JUnit builds a new test instance per method, so this and
     * params start empty in every test.
     */
    private final List<String> urls = new ArrayList<>();
    private final List<Map<String, Object>> params = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Drops handlers registered by earlier tests so every test starts with no OpenAPI path
        // answered.
        StandIn.reset();
    }

    /** The budget application's OpenAPI at url: records the "params" of each call. */
    @SuppressWarnings("unchecked")
    private void api(String url, boolean status, String message, Object data) {
        // The handler gets the called path and the call arguments; args[0] is the request body
        // map, and its "params" entry is what the helper built for the budget API.
        StandIn.register("openapi:" + url, (StandIn.Handler) (u, args) -> {
            urls.add(u);
            params.add((Map<String, Object>) ((Map<String, Object>) args[0]).get("params"));
            OpenApiResult r = new OpenApiResult();
            r.setStatus(status);
            r.setMessage(message);
            r.setData(data);
            return r;
        });
    }

    /**
     * Runs r, requires a KDBizException and returns its message, so the tests compare exact error
     * texts.
     */
    private static String msg(Runnable r) {
        return assertThrows(KDBizException.class, r::run).getMessage();
    }

    @Test
    void d5QueryDimensionsAndMembers() {
        List<Map<String, Object>> dims = List.of(Map.of("number", "Entity"));
        api("/v2/bgmd/dimension/query", true, null, dims);
        // The one-argument form sends datasetNumber "default"; passing null as the dataset leaves
        // the key out entirely, since params.get(1) must equal a one-entry map.
        assertEquals(dims, EpmBudgetApiHelper.queryDimensions("AT_024"));
        assertEquals(Map.of("modelNumber", "AT_024", "datasetNumber", "default"), params.get(0));
        EpmBudgetApiHelper.queryDimensions("AT_024", null);
        assertEquals(Map.of("modelNumber", "AT_024"), params.get(1));

        // params.get(2) is the member query because the two dimension queries before it took
        // indexes 0 and 1.
        api("/v2/bgmd/member/query", true, null, List.of());
        assertEquals(List.of(), EpmBudgetApiHelper.queryMembers("AT_024", "Entity"));
        assertEquals(Map.of("modelNumber", "AT_024", "dimNumber", "Entity"), params.get(2));
    }

    @Test
    void budgetApiCallFailures() {
        // The dimension query must answer with a list; a map here is rejected with the format
        // error, as is the string "x" for the member query.
        api("/v2/bgmd/dimension/query", true, null, Map.of("number", "Entity"));
        assertEquals("维度查询返回数据格式异常。", msg(() -> EpmBudgetApiHelper.queryDimensions("AT_024")));
        api("/v2/bgmd/member/query", true, null, "x");
        assertEquals("维度成员查询返回数据格式异常。", msg(() -> EpmBudgetApiHelper.queryMembers("AT_024", "Entity")));
        // With status false the server message, here "no model", is embedded in the failure text.
        api("/v2/bgmd/dimension/query", false, "no model", null);
        assertEquals("维度查询调用失败：no model。", msg(() -> EpmBudgetApiHelper.queryDimensions("AT_024")));
        // A handler returning null, so no result object at all, gives the empty-result message
        // rather than a format error.
        StandIn.register("openapi:/v2/bgmd/dimension/query", (StandIn.Handler) (u, a) -> null);
        assertEquals("维度查询返回结果为空。", msg(() -> EpmBudgetApiHelper.queryDimensions("AT_024")));
        // a non-business failure of the call is wrapped
        StandIn.register("openapi:/v2/bgmd/member/query", (StandIn.Handler) (u, a) -> {
            throw new IllegalStateException("down");
        });
        // The wrapped message carries the thrown exception's own message, "down".
        assertEquals("查询维度成员失败：down。", msg(() -> EpmBudgetApiHelper.queryMembers("AT_024", "Entity")));
    }

    @Test
    void d6AddNewMembers() {
        // Member maps come from EpmMemberInfo.toMap and must reach the request unchanged under
        // "members".
        List<Map<String, Object>> members = List.of(new EpmMemberInfo("P001", "Prj").toMap());
        api("/v2/bgmd/member/addnew", true, null, Map.of("errors", Map.of()));
        assertEquals(Map.of("errors", Map.of()), EpmBudgetApiHelper.addNewMembers("AT_024", "Project", "V1", null, members));
        Map<String, Object> p = params.get(0);
        assertEquals("Project", p.get("dimNumber"));
        assertEquals("V1", p.get("viewNumber"));
        // Unlike queryDimensions, addNewMembers keeps the datasetNumber key when the dataset is
        // null, with a null value.
        assertTrue(p.containsKey("datasetNumber"));
        assertNull(p.get("datasetNumber"));
        assertEquals(members, p.get("members"));

        // Any entry in the returned errors map fails the call; the message names the member number
        // and its error and ends with a newline.
        api("/v2/bgmd/member/addnew", true, null, Map.of("errors", Map.of("P001", "dup")));
        assertEquals("自动添加成员P001存在异常：dup\n",
            msg(() -> EpmBudgetApiHelper.addNewMembers("AT_024", "Project", "V1", "default", members)));
        // A list where the errors map is expected gives the member-add format error.
        api("/v2/bgmd/member/addnew", true, null, List.of());
        assertEquals("新增维度成员返回数据格式异常。",
            msg(() -> EpmBudgetApiHelper.addNewMembers("AT_024", "Project", "V1", "default", members)));
    }

    @Test
    void d7SaveOlapData() {
        // A successful save needs no data, so null is returned; the two calls below fill params 0
        // and 1.
        api("/v2/bgmd/shrek/save", true, null, null);
        String[] dims = {"Entity", "Account"};
        List<Object[]> rows = List.<Object[]>of(new Object[] {100, "ORG1", "ACC1"});
        EpmBudgetApiHelper.saveOlapData("AT_024", "default", dims, rows);
        EpmBudgetApiHelper.saveIncrementOlapData("AT_024", "default", dims, rows);
        // The full save sends no increment key while the incremental one sends true; dimensions
        // and rows are passed by reference, not copied.
        assertFalse(params.get(0).containsKey("increment"));
        assertSame(dims, params.get(0).get("dimensions"));
        assertSame(rows, params.get(0).get("data"));
        assertEquals(true, params.get(1).get("increment"));
        assertEquals("AT_024", params.get(1).get("modelNumber"));

        api("/v2/bgmd/shrek/save", false, "closed", null);
        // The full and incremental saves use different message prefixes for the same failed
        // status.
        assertEquals("写入OLAP数据调用失败：closed。", msg(() -> EpmBudgetApiHelper.saveOlapData("AT_024", "default", dims, rows)));
        assertEquals("增量写入OLAP数据调用失败：closed。",
            msg(() -> EpmBudgetApiHelper.saveIncrementOlapData("AT_024", "default", dims, rows)));
    }

    @Test
    void d8QueryOlapData() {
        List<Map<String, Object>> data = List.of(Map.of("v", 1));
        api("/v2/bgmd/shrek/query", true, null, data);
        Map<String, Object> query = Map.of("Entity", List.of("ORG1"));
        assertEquals(data, EpmBudgetApiHelper.queryOlapData("AT_024", "default", query));
        assertEquals(List.of("/v2/bgmd/shrek/query"), urls);
        assertEquals(Map.of("modelNumber", "AT_024", "datasetNumber", "default", "data", query), params.get(0));

        // The OLAP query must return a list; a single map is a format error.
        api("/v2/bgmd/shrek/query", true, null, Map.of("v", 1));
        assertEquals("查询OLAP数据返回数据格式异常。", msg(() -> EpmBudgetApiHelper.queryOlapData("AT_024", "default", query)));
    }
}
