/*
 * Tests how an order whose transaction type is marked inner-process builds its stock bill by
 * copying component rows from the stock of its source order entry. setUp declares the types, the
 * stock-to-stock botp rule and the org-to-company service answer. data saves the org, transaction
 * type, operation plan, source stock and material infos, then returns the unsaved order together
 * with the source stock. The tests call CreateStockUtils.getStocks on that order and check the
 * copied row, its quantities, supplier and link rows. They also check the error codes raised when
 * the material info or the push rule is missing.
 */
package kd.bd.mpdm.common.mftorderbom.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.mftorder.utils.CreateStockUtils;
import kd.bd.mpdm.common.mftorder.utils.OrderBaseData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.BaseData;
import kd.bos.standin.Botp;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

/** Inner-process ("C") component lists copied from the source order entry's stock. */
class InnerProStocksUtilsTest {

    /**
     * Fixed plan start; the plan end is 864,000,000 ms, which is ten days, later.
     */
    private static final Date BEGIN = new Date(1_700_000_000_000L);



    @BeforeEach
    void setUp() {
        // Every test starts from a reset, and innerProcessErrorsAndOperationData calls setUp again
        // between its cases so that each case starts over.
        StandIn.reset();
        for (String name : new String[] {"bos_org", "mpdm_transactproduct", "bd_customer", "bd_material"}) {
            Entities.basedata(name).type().setOpen(true);
        }
        Entities.basedata("bd_measureunits").integer("precision").text("precisionaccount");
        Entities.basedata("bd_materialmftinfo").ref("masterid", "bd_material").ref("createorg", "bos_org").type().setOpen(true);
        Entities.bill("pom_mftorder").entry("treeentryentity", e -> e.decimal("baseqty").type().setOpen(true)).type().setOpen(true);
        Entities.bill("pom_mftstock").decimal("baseqty").ref("orderentryid", "pom_mftorderentry").links()
                .entry("stockentry", e -> e.ref("materialid", "bd_materialmftinfo").links().type().setOpen(true)).type().setOpen(true);
        Entities.bill("sfc_manftech").entry("oprentryentity", e -> e.text("oprno").text("oprparent"));
        // A rule from stock to stock on stockentry that maps sourcebillid to id. The last case of
        // innerProcessErrorsAndOperationData expects the push to fail once this id is declared
        // from the order instead.
        Botp.rule("1485510711827303424", "pom_mftstock", "pom_mftstock", "stockentry", "stockentry").map("sourcebillid", "id");
        // Every call to this service answers org 100 with 900, the internal_company of the single
        // customer that data saves. b14 expects that customer to be the row's supplier.
        StandIn.register("dispatch:mpscmm/msbd/CommonHelperService", (StandIn.Handler) (m, a) -> Map.of(100L, 900L));
    }

    private static DynamicObject obj(String entity, Object... pairs) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        // Uses the same Integer-to-BigDecimal rule as StockFixture.set, so precision stays an int.
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.set((String) pairs[i], v instanceof Integer && !"precision".equals(pairs[i]) ? new BigDecimal((Integer) v) : v);
        }
        return o;
    }

    private static DynamicObject save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    /**
     * Adds a type A row on the given operation with process seq 1, ratio 2/1, full use ratio and
     * no scrap. With base qty 10, this ratio gives the expected standard quantity of 20.
     */
    private static DynamicObject stockRow(DynamicObject stock, String oprno, DynamicObject material, DynamicObject unit) {
        DynamicObject row = stock.getDynamicObjectCollection("stockentry").addNew();
        row.set("oprno", oprno);
        row.set("processseq", "1");
        row.set("materialid", material);
        row.set("materialunitid", unit);
        row.set("qtytype", "A");
        for (Object[] qty : new Object[][] {{"qtynumerator", 2}, {"qtydenominator", 1}, {"useratio", 100}, {"scraprate", 0}, {"fixscrap", 0}}) {
            row.set((String) qty[0], new BigDecimal((Integer) qty[1]));
        }
        return row;
    }

    /**
     * Org 100; order 1 with entry 11 (operation entry 5001 = 0020/1 of the plan, source entry 21,
     * baseqty 10); the source entry's stock has rows 0020/1 and 0030/1 of material master A.
     */
    private static DynamicObject[] data(String... issuemodes) {
        DynamicObject org = save(obj("bos_org", "id", 100L, "number", "M100"));
        DynamicObject tran = save(obj("mpdm_transactproduct", "isinnerprocess", true, "stockmaterials", "C",
                "isprocedure", true, "isconsiderloss", false));
        // The plan's operation entry 5001 is operation 0020 under parent 1, and the order entry
        // points to it through oprentryid.
        DynamicObject plan = obj("sfc_manftech");
        plan.getDynamicObjectCollection("oprentryentity").addNew().set("id", 5001L);
        plan.getDynamicObjectCollection("oprentryentity").get(0).set("oprno", "0020");
        plan.getDynamicObjectCollection("oprentryentity").get(0).set("oprparent", "1");
        save(plan);
        DynamicObject master = save(obj("bd_material", "number", "A"));
        DynamicObject unit = save(obj("bd_measureunits", "precision", 2, "precisionaccount", "1"));
        // The source stock belongs to order 2 and entry 21, which the new order entry names as
        // srcorderentryid. Its material info is created under org M200, not the order's org.
        DynamicObject old = obj("pom_mftstock", "orderid", "2", "orderentryid", obj("pom_mftorderentry", "id", 21L));
        DynamicObject baseInfo = save(obj("bd_materialmftinfo", "masterid", master, "createorg", save(obj("bos_org", "number", "M200"))));
        stockRow(old, "0020", baseInfo, unit);
        stockRow(old, "0030", baseInfo, unit);
        save(old);
        // Saves one info of master A in org 100 for each issue mode given. With none, the material
        // has no production info in the order's org.
        for (String issuemode : issuemodes) {
            save(obj("bd_materialmftinfo", "masterid", master, "createorg", org, "issuemode", issuemode, "isbackflush", "B"));
        }
        // Lookups of bd_materialmftinfo by org are filtered on createorg, so the org 100 info is
        // the one that matches the order's org, not the M200 one.
        BaseData.filter("bd_materialmftinfo", orgId -> new QFilter("createorg", "=", orgId));
        save(obj("bd_customer", "internal_company", 900L, "status", "C", "enable", "1"));
        DynamicObject order = obj("pom_mftorder", "id", 1L, "billno", "MO-1", "org", org, "transactiontype", tran);
        DynamicObject entry = order.getDynamicObjectCollection("treeentryentity").addNew();
        entry.set("id", 11L);
        // oprentryid 5001 and srcorderentryid 21 tie the entry to the plan operation and to the
        // source stock. Base qty and qty are both 10.
        for (Object[] v : new Object[][] {{"oprentryid", 5001L}, {"srcorderentryid", 21L}, {"baseqty", BigDecimal.TEN},
                {"qty", BigDecimal.TEN}, {"planbegintime", BEGIN}, {"planendtime", new Date(BEGIN.getTime() + 864_000_000L)}}) {
            entry.set((String) v[0], v[1]);
        }
        return new DynamicObject[] {order, old};
    }

    @Test
    void b14ExpandInnerProcessStock() {
        DynamicObject[] data = data("11010");
        // Only the 0020 row of the source stock matches operation 0020, so exactly one row is
        // expected.
        OrderBaseData baseData = CreateStockUtils.getStocks(List.of(data[0]), "save", "pom_mftstock");

        assertEquals(1, baseData.getSaveStocks().size());
        DynamicObject stock = baseData.getSaveStocks().get(0);
        DynamicObjectCollection rows = stock.getDynamicObjectCollection("stockentry");
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        DynamicObject info = row.getDynamicObject("materialid");
        // The material info is swapped for the one of order org 100. The ratio 2/1 times base qty
        // 10 gives 20.00 for both the standard and the demand quantity.
        assertEquals(100L, info.getDynamicObject("createorg").getPkValue());
        assertEquals("0020", row.getString("oprno"));
        assertEquals(new BigDecimal("20.00"), row.getBigDecimal("standqty"));
        assertEquals(new BigDecimal("20.00"), row.getBigDecimal("demandqty"));
        assertEquals("B", row.getString("sourcetype"));
        assertEquals("A", row.getString("issuemode"));
        assertEquals("bd_customer", row.getString("supplymode"));
        assertEquals(kd.bos.standin.Store.all("bd_customer").get(0).getPkValue(), row.get("supplierid_id"));
        // The row link names the table id of the order's treeentryentity, source bill 1 and source
        // entry 11, and the head link also names bill 1.
        DynamicObject link = row.getDynamicObjectCollection("stockentry_lk").get(0);
        assertEquals(EntityMetadataCache.loadTableDefine("pom_mftorder", "treeentryentity").getTableId(),
                link.getLong("stockentry_lk_stableid"));
        assertEquals(1L, link.getLong("stockentry_lk_sbillid"));
        assertEquals(11L, link.getLong("stockentry_lk_sid"));
        DynamicObject head = stock.getDynamicObjectCollection("billhead_lk").get(0);
        assertEquals(1L, head.getLong("billhead_lk_sbillid"));
    }

    @Test
    void innerProcessErrorsAndOperationData() {
        // Before any plan is saved, the operation lookup gives an empty map.
        assertEquals(Map.of(), InnerProStocksUtils.getOprEntryDataMap(Set.of(1L), "sfc_manftech"));
        // no production info of the material in the org
        DynamicObject[] data = data();
        KDBizException none = assertThrows(KDBizException.class,
                () -> CreateStockUtils.getStocks(List.of(data[0]), "save", "pom_mftstock"));
        assertEquals("nullMftMaterialInfo", none.getErrorCode().getCode());
        // Once data has saved the plan, 5001 maps to its oprno and process seq, and the unknown id
        // 6 is left out.
        assertEquals(Map.of(5001L, Map.of("oprno", "0020", "processseq", "1")),
                InnerProStocksUtils.getOprEntryDataMap(Set.of(5001L, 6L), "sfc_manftech"));

        // loss considered: the material plan's wastage formula of the org ("A": divide by 1 - scrap rate)
        setUp();
        DynamicObject[] loss = data("11010");
        DynamicObject lossTran = loss[0].getDynamicObject("transactiontype");
        lossTran.set("isconsiderloss", true);
        save(lossTran);
        DynamicObject oldRow = loss[1].getDynamicObjectCollection("stockentry").get(0);
        // A scrap rate of 0.2 on the copied 0020 row: 20 / (1 - 0.2) gives the expected 25.00.
        oldRow.set("scraprate", new BigDecimal("0.2"));
        save(loss[1]);
        Entities.basedata("mpdm_materialplan").ref("masterid", "bd_material").ref("createorg", "bos_org").text("wastagerateformula");
        save(obj("mpdm_materialplan", "masterid", oldRow.getDynamicObject("materialid").getDynamicObject("masterid"),
                "createorg", loss[0].getDynamicObject("org"), "wastagerateformula", "A", "enable", "1", "status", "C"));
        DynamicObject lossRow = CreateStockUtils.getStocks(List.of(loss[0]), "save", "pom_mftstock").getSaveStocks().get(0)
                .getDynamicObjectCollection("stockentry").get(0);
        assertEquals(new BigDecimal("25.00"), lossRow.getBigDecimal("demandqty"));

        // the push fails without a rule from the stock to the stock
        setUp();
        // The rule id that setUp declared from stock to stock is declared again, this time from
        // order to stock. The push is then expected to fail with StockAutoGenerateStock.
        Botp.rule("1485510711827303424", "pom_mftorder", "pom_mftstock", "treeentryentity", "stockentry");
        DynamicObject[] again = data("11010");
        KDBizException push = assertThrows(KDBizException.class,
                () -> CreateStockUtils.getStocks(List.of(again[0]), "save", "pom_mftstock"));
        assertEquals("StockAutoGenerateStock", push.getErrorCode().getCode());
    }
}
