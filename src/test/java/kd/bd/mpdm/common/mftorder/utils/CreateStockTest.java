/*
 * Tests how pom_mftstock component lists are generated from production orders: through
 * CreateStockUtils.getStocks, through MPDMMftGenStocksUtils, and through the OrderOpUtils save
 * hooks. Setup registers a handler for the BOM search dispatch. It expands the stored pdm_mftbom
 * and puts the rows into a shared cache, which the code under test reads back by key. Setup also
 * registers a push rule that copies the order entry id into each stock. Every test builds the same
 * order through order(), which differs only in whether the component has production info.
 */
package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.dec;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Botp;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.LogFactory;

/** Generating component lists of production orders through BOM expansion. */
class CreateStockTest {

    /**
     * Collects each expansion request as JSON so a test can count the BOM expansions that reached
     * the service; JUnit makes a new instance per test, so the list starts empty.
     */
    private final List<String> expandRequests = new ArrayList<>();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StockFixture.declare();
        StockFixture.declareBom();
        // the BOM service expands each request from the stored BOM and writes the result under the request's cache key
        StandIn.register("dispatch:mmc/pdm/BOMSearchService", (StandIn.Handler) (method, args) -> {
            for (Object o : JSON.parseArray((String) args[0])) {
                JSONObject req = (JSONObject) o;
                expandRequests.add(req.toJSONString());
                DynamicObject bom = BusinessDataServiceHelper.loadSingle(req.getLong("bomId"), "pdm_mftbom");
                JSONArray rows = new JSONArray();
                for (DynamicObject e : bom.getDynamicObjectCollection("entry")) {
                    JSONObject row = new JSONObject();
                    row.put("entry_Id", e.getPkValue());
                    row.put("id", bom.getPkValue());
                    row.put("entryunitqty", e.getBigDecimal("entryqtynumerator"));
                    row.put("entryqtydenominator", e.getBigDecimal("entryqtydenominator"));
                    row.put("entryqtytype", e.getString("entryqtytype"));
                    row.put("entrymaterialId", e.getDynamicObject("entrymaterial").getPkValue());
                    rows.add(row);
                }
                // The key joins bomId, configcode, num, the search date as yyyy-MM-dd and showtype
                // with dashes; for BOM 900 searched on 2024-01-10 it starts with 900- and contains
                // 2024-01-10, and a reader building any other key finds no rows.
                String key = req.getString("bomId") + "-" + req.getString("configcode") + "-" + req.getString("num") + "-"
                        + new SimpleDateFormat("yyyy-MM-dd").format(req.getDate("searchDate")) + "-" + req.getString("showtype");
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-fmm-bomsearch").put(key, rows.toJSONString());
            }
            // Only a success flag is returned; the expanded rows travel through the cache.
            return "[{\"success\":\"true\"}]";
        });
        StandIn.register("dispatch:bd/sbd/RequireTypeService", (StandIn.Handler) (method, args) -> new HashMap<>());
        // The push rule maps treeentryentity.id onto orderentryid, which is how a generated stock
        // ends up with order entry 11.
        Botp.rule(EntityNameUtils.getEntityName(1, 6, "pom_mftstock"), "pom_mftorder", "pom_mftstock", "treeentryentity", "stockentry")
                .map("orderentryid", "treeentryentity.id");
    }

    private static java.util.Date day(String ymd) {
        // java.sql.Date.valueOf parses yyyy-MM-dd to local midnight, so the date comparisons below
        // are exact to the millisecond.
        return java.sql.Date.valueOf(ymd);
    }

    /** Order MO-001 of org 100 with entry 11 on BOM 900 (one child 901 of material 501); production info of 501 when withInfo. */
    private static DynamicObject order(boolean withInfo) {
        DynamicObject org = basedata("bos_org", "id", 100L, "number", "ORG100", "name", "工厂");
        DynamicObject product = basedata("bd_material", "id", 500L, "number", "P500", "name", "产品");
        DynamicObject child = basedata("bd_material", "id", 501L, "number", "C501", "name", "组件");
        StockFixture.save(set(child, "masterid", child));
        StockFixture.save(set(product, "masterid", product));
        if (withInfo) {
            // Production info of the component with enable 1 and status C; without it expansion
            // reports an error for the BOM entry.
            basedata("bd_materialmftinfo", "masterid", child, "enable", "1", "status", "C");
        }
        DynamicObject bom = BusinessDataServiceHelper.newDynamicObject("pdm_mftbom");
        set(bom, "id", 900L, "billno", "BOM900", "material", product);
        set(bom.getDynamicObjectCollection("entry").addNew(), "id", 901L, "entrymaterial", child,
                "entryunit", StockFixture.unit(0, "1"), "entryleadtime", 1, "entryqtytype", "A", "entryqtynumerator", 2,
                "entryqtydenominator", 1, "entryvaliddate", day("2024-01-01"), "entryinvaliddate", day("2099-01-01"));
        StockFixture.save(bom);
        // The transaction type carries the BOM expand config, whose removal fails the last test,
        // and isconsiderloss false, so demand equals standard quantity.
        DynamicObject tran = basedata("mpdm_transactproduct", "isprocedure", false, "isconsiderloss", false,
                "materialsource", "A", "bomexpandconfig", basedata("pdm_expandconfig"), "showjump", false);
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        set(order, "billno", "MO-001", "org", org, "transactiontype", tran);
        set(order.getDynamicObjectCollection("treeentryentity").addNew(), "id", 11L, "bomid", bom,
                "materielmasterid", product, "qty", 10, "baseqty", 10, "expendbomtime", day("2024-01-10"),
                "planbegintime", day("2024-01-10"), "planendtime", day("2024-01-20"));
        return StockFixture.save(order);
    }

    private static void eq(String expected, Object actual) {
        // Compares by value with compareTo, so 20 and 20.00 are equal despite their scales.
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), () -> expected + " <> " + actual);
    }

    @Test
    void b11ExpandBomIntoStockRows() {
        DynamicObject order = order(true);
        OrderBaseData data = CreateStockUtils.getStocks(Collections.singletonList(order), "save", "pom_mftstock");
        assertEquals(Collections.emptyMap(), data.getOrderErrInfoMap());
        assertEquals(1, data.getSaveStocks().size());
        List<DynamicObject> rows = data.getSaveStocks().get(0).getDynamicObjectCollection("stockentry");
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        // Standard quantity is order qty 10 × numerator 2 / denominator 1 = 20; with loss not
        // counted, demand and the open quantities below also come out at 20.
        eq("20", row.getBigDecimal("standqty"));
        eq("20", row.getBigDecimal("demandqty"));
        eq("100", row.getBigDecimal("useratio"));
        assertEquals(0L, row.getLong("pid"));
        eq("20", row.getBigDecimal("extraratioqty"));
        eq("20", row.getBigDecimal("lackraitioqty"));
        eq("20", row.getBigDecimal("cansendqty"));
        eq("20", row.getBigDecimal("unissueqty"));
        // The demand date is 2024-01-10, the expand date and plan start alike, plus the entry's
        // lead time of 1 day.
        assertEquals(day("2024-01-11").getTime(), row.getDate("demanddate").getTime());
        assertEquals(901L, row.getLong("bomentryid"));
        assertEquals("A", row.getString("sourcetype"));
        assertEquals(1, row.getInt("seq"));
        assertEquals(1, expandRequests.size());
    }

    @Test
    void expansionWithoutProductionInfo() {
        DynamicObject order = order(false);
        OrderBaseData data = CreateStockUtils.getStocks(Collections.singletonList(order), "save", "pom_mftstock");
        // Without production info no stock is built; the error is kept in a map keyed by order id
        // instead of being thrown.
        assertEquals(0, data.getSaveStocks().size());
        Map<Long, String> errs = data.getOrderErrInfoMap();
        assertEquals(1, errs.size());
        String err = errs.get((Long) order.getPkValue());
        // The message names the BOM entry's material by number and name, and the org by its name.
        assertEquals(true, err.contains("BOM分录“组件”为【C501,组件】在组织“工厂”不存在可用的物料生产信息。"), err);
    }

    @Test
    void b8GenerateStocksSynchronously() {
        DynamicObject order = order(true);
        // genStocksNew saves at once, so the stock is read back from the store.
        MPDMMftGenStocksUtils.genStocksNew(order, "save", "pom_mftstock");
        List<DynamicObject> stocks = Store.all("pom_mftstock");
        assertEquals(1, stocks.size());
        DynamicObject stock = BusinessDataServiceHelper.loadSingle(stocks.get(0).getPkValue(), "pom_mftstock");
        assertEquals(11L, stock.getLong("orderentryid"));
        // orderid holds the order's primary key as a string.
        assertEquals(order.getPkValue().toString(), stock.getString("orderid"));
        assertEquals(1, stock.getDynamicObjectCollection("stockentry").size());
        eq("20", stock.getDynamicObjectCollection("stockentry").get(0).getBigDecimal("demandqty"));
    }

    @Test
    void generationErrorSavesNothing() {
        DynamicObject order = order(false);
        // The batch variant throws the order's error instead of collecting it, and the empty store
        // shows that nothing was saved.
        KDBizException ex = assertThrows(KDBizException.class,
                () -> MPDMMftGenStocksUtils.batchGenStocks(new DynamicObject[]{order}, "save", "pom_mftstock"));
        assertTrue(ex.getMessage().contains("【C501,组件】"), ex.getMessage());
        assertEquals(0, Store.all("pom_mftstock").size());
    }

    @Test
    void b9GenerateInsideOrderSave() {
        DynamicObject order = order(true);
        DynamicObject[] orders = {order};
        List<DynamicObject> saves = new ArrayList<>();
        List<DynamicObject> updates = new ArrayList<>();
        Set<Long> deletes = new HashSet<>();
        BeforeOperationArgs before = new BeforeOperationArgs(orders);
        OperationResult result = new OperationResult();
        // The three calls follow the save operation: beforeExeData collects new stocks into saves,
        // updateStock runs with the orders of the ended transaction, and only handleStock writes
        // to the store.
        OrderOpUtils.beforeExeData(before, saves, updates, deletes, LogFactory.getLog(getClass()), "pom_mftstock", result);
        assertEquals(false, before.cancel);
        assertEquals(1, saves.size());
        OrderOpUtils.updateStock(new EndOperationTransactionArgs(orders), saves, updates);
        OrderOpUtils.handleStock("pom_mftstock", saves, updates, deletes, LogFactory.getLog(getClass()));
        List<DynamicObject> stocks = Store.all("pom_mftstock");
        assertEquals(1, stocks.size());
        assertEquals("MO-001", stocks.get(0).getString("orderno"));
        DynamicObject link = stocks.get(0).getDynamicObjectCollection("stockentry").get(0)
                .getDynamicObjectCollection("stockentry_lk").get(0);
        // The entry link points back to the order id, to order entry 11 and to the table id of
        // treeentryentity.
        assertEquals(order.getPkValue(), link.getLong("stockentry_lk_sbillid"));
        assertEquals(11L, link.getLong("stockentry_lk_sid"));
        assertEquals(EntityMetadataCache.loadTableDefine("pom_mftorder", "treeentryentity").getTableId(),
                link.getLong("stockentry_lk_stableid"));
        // saving again keeps the stock (same BOM) and refreshes it instead of creating another
        saves.clear();
        OrderOpUtils.beforeExeData(new BeforeOperationArgs(orders), saves, updates, deletes, LogFactory.getLog(getClass()),
                "pom_mftstock", new OperationResult());
        assertEquals(0, saves.size());
        assertEquals(1, updates.size());
    }

    @Test
    void orderSaveCancelledOnGenerationError() {
        DynamicObject order = order(false);
        List<DynamicObject> saves = new ArrayList<>();
        BeforeOperationArgs before = new BeforeOperationArgs(new DynamicObject[]{order});
        OperationResult result = new OperationResult();
        OrderOpUtils.beforeExeData(before, saves, new ArrayList<>(), new HashSet<>(), LogFactory.getLog(getClass()),
                "pom_mftstock", result);
        // A generation error cancels the save with the generic cancel message and adds nothing to
        // saves; the detail goes to the result, prefixed by the bill number and a colon.
        assertTrue(before.cancel);
        assertEquals("校验失败", before.getCancelMessage());
        assertEquals(0, saves.size());
        assertTrue(result.getAllErrorInfo().get(0).getMessage().startsWith("MO-001:BOM分录"));
    }

    @Test
    void eventSubscriberGeneratesStocks() {
        DynamicObject order = order(true);
        // The order is found by its bill number MO-001, not by its id.
        OrderOpUtils.genStockByEvent(Collections.singleton("MO-001"), "pom_mftstock");
        List<DynamicObject> stocks = Store.all("pom_mftstock");
        assertEquals(1, stocks.size());
        assertEquals("MO-001", stocks.get(0).getString("orderno"));
        assertEquals(order.getPkValue().toString(), stocks.get(0).getString("orderid"));
    }

    @Test
    void expansionServiceFailureAndMissingExpandConfig() {
        DynamicObject order = order(true);
        // The replacement handler answers with success false and a message.
        StandIn.register("dispatch:mmc/pdm/BOMSearchService",
                (StandIn.Handler) (method, args) -> "[{\"success\":\"false\",\"msg\":\"BOM 900 locked\"}]");
        KDBizException ex = assertThrows(KDBizException.class,
                () -> CreateStockUtils.getStocks(Collections.singletonList(order), "save", "pom_mftstock"));
        // The failure surfaces as error code bomexpanderror with the service's message inside.
        assertEquals("bomexpanderror", ex.getErrorCode().getCode());
        assertTrue(ex.getMessage().contains("BOM 900 locked"));
        DynamicObject tran = order.getDynamicObject("transactiontype");
        // With the expand config cleared and saved, getStocks fails with a message that names the
        // missing definition.
        tran.set("bomexpandconfig", null);
        StockFixture.save(tran);
        ex = assertThrows(KDBizException.class,
                () -> CreateStockUtils.getStocks(Collections.singletonList(order), "save", "pom_mftstock"));
        assertTrue(ex.getMessage().contains("BOM展开定义"), ex.getMessage());
    }
}
