/*
 * Exercises OrderOpUtils against a platform model rebuilt before every test. The tests cover the
 * thresholds for event-driven stock generation, batching of generation events, repair of link rows
 * between orders and stock bills, BOM-type validation, direct-send updates, id lookups and text
 * helpers. setUp clears all state and declares the entities each test relies on, so tests share
 * nothing and may run in any order. Private helpers build stock bills tied to an order entry, read
 * four-column query results and assemble an order whose BOM checks flip when one field changes.
 */
package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.save;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Params;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class OrderOpUtilsTest {

    @BeforeEach
    void setUp() {
        // Reset must come first; otherwise entities, parameters, handlers and stored rows from an
        // earlier test would leak into this one.
        StandIn.reset();
        StockFixture.declare();
        // Declares the head-level and entry-level link collections (billhead_lk, stockentry_lk)
        // that the link-repair tests read and write.
        StockFixture.headLinks("pom_mftstock");
        StockFixture.entryLinks("pom_mftstock", "stockentry");
        // mftentryseq references an order entry, which is the field queryManuTechIdByOrderEntrys
        // matches on in lookupsByOrderEntries.
        Entities.bill("sfc_manftech").ref("mftentryseq", "pom_mftorderentry");
        // getStockLock reads the objectid text of bos_datalock rows.
        Entities.entity("bos_datalock").text("objectid");
    }

    @Test
    void b10AsyncGenerationByEvent() {
        Params.bill("pom_mftorder", "evtgenstockmax", 100);
        Params.bill("pom_mftorder", "evtgenstockbatch", 100);
        // With a maximum of 100, a count of 101 goes asynchronous and 100 does not, so the
        // threshold is strictly greater-than.
        assertTrue(OrderOpUtils.isGenStockByEvent("pom_mftstock", 101));
        assertFalse(OrderOpUtils.isGenStockByEvent("pom_mftstock", 100));
        // The same rule gives false for prop_mftstock even at 500.
        assertFalse(OrderOpUtils.isGenStockByEvent("prop_mftstock", 500));
        List<JSONObject> events = new ArrayList<>();
        // Captures the JSON string passed as each event's first argument, so the contents of every
        // batch can be inspected.
        StandIn.register("event:pom_mftorder.genStockEvent", (StandIn.Handler) (event, args) -> {
            events.add(JSON.parseObject((String) args[0]));
            return null;
        });
        Set<String> billNos = new LinkedHashSet<>();
        // 250 numbers with a batch size of 100 should yield batches of 100, 100 and 50;
        // LinkedHashSet keeps insertion order, so MO-249 lands in the last batch.
        for (int i = 0; i < 250; i++) {
            billNos.add("MO-" + i);
        }
        OrderOpUtils.sendEventGenStock(billNos);
        assertEquals(3, events.size());
        assertEquals(100, events.get(0).getJSONArray("billNos").size());
        assertEquals(100, events.get(1).getJSONArray("billNos").size());
        assertEquals(50, events.get(2).getJSONArray("billNos").size());
        assertEquals("pom", events.get(2).getString("appId"));
        assertTrue(events.get(2).getJSONArray("billNos").contains("MO-249"));
        // a maximum of 0 never goes asynchronous
        Params.bill("pom_mftorder", "evtgenstockmax", 0);
        assertFalse(OrderOpUtils.isGenStockByEvent("pom_mftstock", 1000));
    }

    /**
     * Link rows store table ids, so the assertions compare against ids resolved from metadata
     * rather than fixed numbers.
     */
    private static long tableId(String entity, String entry) {
        return EntityMetadataCache.loadTableDefine(entity, entry).getTableId();
    }

    /**
     * Builds an unsaved stock bill numbered S-<entry id> whose orderentryid reference carries only
     * an id; the link repair derives the source bill id from orderid and the source row id from
     * that entry id.
     */
    private static DynamicObject stock(String orderId, long orderEntryId) {
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        return set(stock, "billno", "S-" + orderEntryId, "orderid", orderId,
                "orderentryid", set(BusinessDataServiceHelper.newDynamicObject("pom_mftorderentry"), "id", orderEntryId));
    }

    /** The rows of a table: the four columns a, b, c, d of the select list. */
    private static List<Object[]> rows(String route, String sql) {
        List<Object[]> rows = new ArrayList<>();
        // Try-with-resources closes the DataSet; the select lists alias their columns a to d, so
        // one reader serves both tables.
        try (DataSet ds = DB.queryDataSet("t", DBRoute.of(route), sql)) {
            while (ds.hasNext()) {
                kd.bos.algo.Row r = ds.next();
                // Values are read as Long, which is why callers can compare the rows with
                // assertArrayEquals against long literals.
                rows.add(new Object[] {r.getLong("a"), r.getLong("b"), r.getLong("c"), r.getLong("d")});
            }
        }
        return rows;
    }

    @Test
    void b19FixHeadLinks() {
        DynamicObject stock = stock("1", 11L);
        // Calling twice checks that the repair does not add a second head link when one already
        // exists.
        OrderOpUtils.fixOrderStockBotpLink("pom_mftstock", List.of(stock), false);
        OrderOpUtils.fixOrderStockBotpLink("pom_mftstock", List.of(stock), false);

        DynamicObjectCollection links = stock.getDynamicObjectCollection("billhead_lk");
        assertEquals(1, links.size());
        DynamicObject link = links.get(0);
        // Expected link: source table is the order's treeentryentity, source bill is order 1,
        // source row is entry 11, seq 1.
        assertEquals(tableId("pom_mftorder", "treeentryentity"), link.getLong("billhead_lk_stableid"));
        assertEquals(1L, link.getLong("billhead_lk_sbillid"));
        assertEquals(11L, link.getLong("billhead_lk_sid"));
        assertEquals(1, link.getInt("seq"));
    }

    @Test
    void fixHistoryLinksMovesTrackerRowsToHeadLevel() {
        // Creates the tracker table on the sys route and the stock bill's _tc table on the scm
        // route, so the repair has rows to rewrite.
        DB.execute(DBRoute.of("sys"), "create table T_BOTP_BILLTRACKER(FID bigint, FSTABLEID bigint, FSBILLID bigint,"
                + " FTTABLEID bigint, FTBILLID bigint, FCREATETIME timestamp)", null);
        DB.execute(DBRoute.of("scm"), "create table t_pom_mftstock_tc(FID bigint, FSTABLEID bigint, FSBILLID bigint, FSID bigint,"
                + " FTTABLEID bigint, FTBILLID bigint, FTID bigint)", null);
        long orderMain = tableId("pom_mftorder", "pom_mftorder");
        long orderEntry = tableId("pom_mftorder", "treeentryentity");
        long stockMain = tableId("pom_mftstock", "pom_mftstock");
        long stockEntry = tableId("pom_mftstock", "stockentry");
        DynamicObject stock = stock("1", 11L);
        // An entry-level link pointing at order entry 11; the repair is expected to move it up to
        // the head.
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        set(row.getDynamicObjectCollection("stockentry_lk").addNew(), "stockentry_lk_stableid", orderEntry,
                "stockentry_lk_sbillid", 1L, "stockentry_lk_sid", 11L);
        save(stock);
        long stockId = (Long) stock.getPkValue();
        long rowId = (Long) row.getPkValue();
        // Before repair the tracker row targets the stock entry table and the entry row id;
        // afterwards it must target the stock main table and the stock id.
        DB.execute(DBRoute.of("sys"), "insert into T_BOTP_BILLTRACKER values(1, ?, 1, ?, ?, null)", new Object[] {orderMain, stockEntry, rowId});
        DB.execute(DBRoute.of("scm"), "insert into t_pom_mftstock_tc values(1, ?, 1, 11, ?, ?, ?)", new Object[] {orderEntry, stockEntry, rowId, rowId});

        // Passing true also rewrites history rows; the second run must leave exactly one tracker
        // row and one _tc row.
        OrderOpUtils.fixOrderStockBotpLink("pom_mftstock", List.of(stock), true);
        OrderOpUtils.fixOrderStockBotpLink("pom_mftstock", List.of(stock), true);

        List<Object[]> tracker = rows("sys", "select FSTABLEID a, FSBILLID b, FTTABLEID c, FTBILLID d from T_BOTP_BILLTRACKER");
        assertEquals(1, tracker.size());
        assertArrayEquals(new Object[] {orderMain, 1L, stockMain, stockId}, tracker.get(0));
        List<Object[]> tc = rows("scm", "select FSTABLEID a, FSID b, FTTABLEID c, FTID d from t_pom_mftstock_tc");
        assertEquals(1, tc.size());
        assertArrayEquals(new Object[] {orderEntry, 11L, stockMain, stockId}, tc.get(0));
        DynamicObject stored = Store.find("pom_mftstock", stockId);
        assertEquals(1, stored.getDynamicObjectCollection("billhead_lk").size());
        // After repair the saved bill keeps one head link and no entry links.
        assertTrue(stored.getDynamicObjectCollection("stockentry").get(0).getDynamicObjectCollection("stockentry_lk").isEmpty());
    }

    /**
     * An order of transaction type "Standard" (BOM types [T1]) whose entry (material M1, configured
     * product) has BOM B1 of type T2 for material M2.
     */
    private static DynamicObject bomCheckOrder() {
        // Transaction products carry a list of allowed BOM types; BOMs carry their own type and a
        // material.
        Entities.basedata("mpdm_transactproduct").mulref("bomtypes", "mpdm_bomtype").type().setOpen(true);
        Entities.basedata("pdm_mftbom").ref("type", "mpdm_bomtype").ref("material", "bd_materialmftinfo");
        DynamicObject tran = BusinessDataServiceHelper.newDynamicObject("mpdm_transactproduct");
        set(tran, "name", "Standard");
        set(tran.getDynamicObjectCollection("bomtypes").addNew(), "fbasedataid", basedata("mpdm_bomtype", "number", "T1"));
        save(tran);
        DynamicObject info1 = basedata("bd_materialmftinfo", "masterid", basedata("bd_material", "number", "M1"));
        DynamicObject info2 = basedata("bd_materialmftinfo", "masterid", basedata("bd_material", "number", "M2"));
        DynamicObject bom = basedata("pdm_mftbom", "number", "B1", "type", basedata("mpdm_bomtype", "number", "T2"),
                "material", info2);
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        set(order, "transactiontype", tran);
        set(order.getDynamicObjectCollection("treeentryentity").addNew(), "bomid", bom, "material", info1, "producttype", "C");
        return order;
    }

    private static String validateBOMType(DynamicObject order) {
        DynamicObject bom = order.getDynamicObjectCollection("treeentryentity").get(0).getDynamicObject("bomid");
        // The map, keyed by primary key, supplies the BOM that validateBOMType looks up for the
        // entry.
        return OrderOpUtils.validateBOMType(new ExtendedDataEntity(order), new java.util.HashMap<>(Map.of(bom.getPkValue(), bom)));
    }

    @Test
    void b20BomTypeCheckAndDirectSend() {
        DynamicObject order = bomCheckOrder();
        // T2 is not in the allowed list [T1], so the type-mismatch message names the transaction
        // type and the BOM number.
        assertEquals("生产事务类型（Standard）中的BOM类型与分录BOM（B1）的类型不一致，请修改。", validateBOMType(order));

        // direct send: material issue mode 11050; new orders are inserted, stored ones updated
        DynamicObject direct = basedata("bd_materialmftinfo", "issuemode", "11050");
        // The stored order's entry uses material M1, which has no issue mode, while the fresh
        // order's entry uses the direct-send material.
        DynamicObject stored = save(set(BusinessDataServiceHelper.newDynamicObject("pom_mftorder"), "billno", "MO-1"));
        set(stored.getDynamicObjectCollection("treeentryentity").addNew(), "material",
                order.getDynamicObjectCollection("treeentryentity").get(0).getDynamicObject("material"));
        DynamicObject fresh = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        set(fresh.getDynamicObjectCollection("treeentryentity").addNew(), "material", direct);
        OrderOpUtils.updateDirectsend(new EndOperationTransactionArgs(new DynamicObject[] {stored, fresh}));
        // Two rows, not three: the fresh order is inserted and the stored one updated in place.
        assertEquals(2, Store.all("pom_mftorder").size());
        assertTrue(Store.find("pom_mftorder", fresh.getPkValue()).getDynamicObjectCollection("treeentryentity").get(0).getBoolean("directsend"));
        assertFalse(Store.find("pom_mftorder", stored.getPkValue()).getDynamicObjectCollection("treeentryentity").get(0).getBoolean("directsend"));
    }

    @Test
    void configuredProductBomMustBelongToEntryMaterial() {
        DynamicObject order = bomCheckOrder();
        DynamicObject entry = order.getDynamicObjectCollection("treeentryentity").get(0);
        DynamicObject bom = entry.getDynamicObject("bomid");
        DynamicObject info2 = bom.getDynamicObject("material");
        // Setting the BOM type to T1 makes the type check pass, leaving only the material relation
        // to fail.
        bom.set("type", order.getDynamicObject("transactiontype").getDynamicObjectCollection("bomtypes").get(0)
                .getDynamicObject("fbasedataid"));
        assertEquals("主物料BOM“B1”与物料“M1”无关联关系。", validateBOMType(order));
        bom.set("material", entry.getDynamicObject("material"));
        // Once the BOM's material equals the entry's material, validation returns null.
        assertNull(validateBOMType(order));
        bom.set("material", info2);
        // With product type A the unrelated BOM material passes, so the material check applies to
        // type C here.
        entry.set("producttype", "A");
        assertNull(validateBOMType(order));
    }

    @Test
    void lookupsByOrderEntries() {
        DynamicObject order = save(set(BusinessDataServiceHelper.newDynamicObject("pom_mftorder"), "billno", "MO-1"));
        // Id 5 was never saved, so only the saved order's key comes back; an empty id set yields
        // an empty map.
        assertEquals(Set.of(order.getPkValue()), OrderOpUtils.getMftOrderDataMap(Set.of((Long) order.getPkValue(), 5L), "pom_mftorder").keySet());
        assertTrue(OrderOpUtils.getMftOrderDataMap(Set.of(), "pom_mftorder").isEmpty());

        DynamicObject s11 = save(stock("1", 11L));
        save(stock("1", 12L));
        // Stocks exist for entries 11 and 12; querying 11 and 13 returns only the stock for 11.
        assertEquals(List.of(s11.getPkValue()), OrderOpUtils.queryStockIdByOrderEntrys(List.of(11L, 13L), "pom_mftstock"));
        DynamicObject plan = save(set(BusinessDataServiceHelper.newDynamicObject("sfc_manftech"), "mftentryseq", 11L));
        assertEquals(List.of(plan.getPkValue()), OrderOpUtils.queryManuTechIdByOrderEntrys(List.of(11L), "sfc_manftech"));
        save(set(BusinessDataServiceHelper.newDynamicObject("bos_datalock"), "objectid", s11.getPkValue().toString()));
        // Only s11 has a lock row, so "9" is dropped from the result.
        assertEquals(List.of(s11.getPkValue().toString()), OrderOpUtils.getStockLock(List.of(s11.getPkValue().toString(), "9")));
    }

    @Test
    void errorTextAndIdLists() {
        // Ids are joined with ";" and an empty list gives an empty string.
        assertEquals("1;2;3", OrderOpUtils.listToString(List.of(1L, 2L, 3L)));
        assertEquals("", OrderOpUtils.listToString(List.of()));
        // A trailing separator is ignored, but an empty segment in the middle fails to parse; null
        // gives an empty list.
        assertEquals(List.of(1L, 2L), OrderOpUtils.stringToList("1;2;"));
        assertEquals(List.of(), OrderOpUtils.stringToList(null));
        assertThrows(NumberFormatException.class, () -> OrderOpUtils.stringToList("1;;2"));

        OperationResult result = new OperationResult();
        result.setMessage("A");
        for (String text : new String[] {"B", "C"}) {
            OperateErrorInfo info = new OperateErrorInfo("e", ErrorLevel.FatalError, 1L);
            info.setMessage(text);
            result.addErrorInfo(info);
        }
        // The result message comes first, then each error message in order, with no separator.
        assertEquals("ABC", OrderOpUtils.getErrDetail(result));
    }
}
