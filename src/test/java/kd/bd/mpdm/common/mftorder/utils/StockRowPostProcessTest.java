/*
 * Tests the post-processing done on a stock bill's rows. CreateStockByBomUtils.setPStockEntryId
 * links each BOM-sourced row to the row of its parent material. setUseRatioByFatherMaterial then
 * carries a parent's zero use ratio down to its child. MPDMMftGenStocksUtils.updateRepPid groups
 * replacement rows under their main row and renumbers them. The stock bills are built in memory
 * without being saved; only their materials and plan are saved basedata, and rows are told apart
 * by the ids set on them.
 */
package kd.bd.mpdm.common.mftorder.utils;

import static kd.bd.mpdm.common.mftorder.utils.StockFixture.basedata;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.dec;
import static kd.bd.mpdm.common.mftorder.utils.StockFixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.StandIn;

/** Replacement pid/seq, parent links and the use-ratio cascade on stock rows. */
class StockRowPostProcessTest {

    @BeforeEach
    void setUp() {
        // A reset followed by declare before every test, so that entity types and saved data never
        // carry over between tests.
        StandIn.reset();
        StockFixture.declare();
    }

    @Test
    void b13ParentLinksAndUseRatioCascade() {
        DynamicObject x = basedata("bd_materialmftinfo", "number", "X");
        DynamicObject ma = basedata("bd_materialmftinfo", "number", "MA");
        DynamicObject mb = basedata("bd_materialmftinfo", "number", "MB");
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("productid", x);
        DynamicObjectCollection rows = stock.getDynamicObjectCollection("stockentry");
        // Row a's parent material is the product X, and row b's parent MA is a's material. So b
        // should point to a's id 101, while a gets 0.
        DynamicObject a = set(rows.addNew(), "id", 101L, "materialid", ma, "parentmaterial", x, "sourcetype", "A", "useratio", 0);
        DynamicObject b = set(rows.addNew(), "id", 102L, "materialid", mb, "parentmaterial", ma, "sourcetype", "A",
                "useratio", 100, "standqty", 5, "demandqty", 5, "cansendqty", 5);
        // The list overload is used here; parentLinkRules calls the single-bill overload.
        CreateStockByBomUtils.setPStockEntryId(Collections.singletonList(stock));
        assertEquals(0L, a.getLong("pstockentryid"));
        assertEquals(101L, b.getLong("pstockentryid"));
        // Once the links are set, a's use ratio of 0 is expected to bring b's useratio, demandqty
        // and cansendqty, which were 100, 5 and 5, down to zero.
        CreateStockByBomUtils.setUseRatioByFatherMaterial(Collections.singletonList(stock));
        assertEquals(0, b.getBigDecimal("useratio").signum());
        assertEquals(0, b.getBigDecimal("demandqty").signum());
        assertEquals(0, b.getBigDecimal("cansendqty").signum());
    }

    @Test
    void parentLinkRules() {
        // Materials are saved with no fields, because only their identity is compared.
        DynamicObject x = basedata("bd_materialmftinfo");
        DynamicObject ma = basedata("bd_materialmftinfo");
        DynamicObject mc = basedata("bd_materialmftinfo");
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        stock.set("productid", x);
        DynamicObjectCollection rows = stock.getDynamicObjectCollection("stockentry");
        // the child comes before its parent: the later parent row is found; a manual row (sourcetype B) is not a parent
        DynamicObject child = set(rows.addNew(), "id", 201L, "materialid", mc, "parentmaterial", ma, "sourcetype", "C", "useratio", 100);
        set(rows.addNew(), "id", 202L, "materialid", ma, "parentmaterial", x, "sourcetype", "B", "useratio", 50);
        // Row 203 is the parent of 201: its material is MA and its sourcetype is A. Row 202, also
        // MA, has sourcetype B and is passed over.
        DynamicObject parent = set(rows.addNew(), "id", 203L, "materialid", ma, "parentmaterial", x, "sourcetype", "A", "useratio", 50);
        // A sourcetype B row keeps the pstockentryid 9 it already had.
        DynamicObject manual = set(rows.addNew(), "id", 204L, "materialid", mc, "parentmaterial", ma, "sourcetype", "B", "pstockentryid", 9L);
        CreateStockByBomUtils.setPStockEntryId(stock);
        assertEquals(203L, child.getLong("pstockentryid"));
        assertEquals(0L, parent.getLong("pstockentryid"));
        assertEquals(9L, manual.getLong("pstockentryid"));
        // a parent at 50 % leaves a 100 % child alone
        CreateStockByBomUtils.setUseRatioByFatherMaterial(stock);
        // Compared by value, the child's useratio stays at 100.
        assertEquals(0, dec("100").compareTo(child.getBigDecimal("useratio")));
    }

    @Test
    void replacementPidAndSeq() {
        DynamicObject plan = basedata("mpdm_replaceplan");
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("pom_mftstock");
        DynamicObjectCollection rows = stock.getDynamicObjectCollection("stockentry");
        // The sub row with priority 2 is added before the main row with priority 0 and
        // ismainreplace, and both use the same plan.
        DynamicObject sub = set(rows.addNew(), "replaceplan", plan, "priority", 2);
        DynamicObject main = set(rows.addNew(), "replaceplan", plan, "priority", 0, "ismainreplace", true);
        // The main row had no id and is expected to receive a generated one, and the sub row's pid
        // points at it. seq puts the main row first even though it was added second.
        MPDMMftGenStocksUtils.updateRepPid(Collections.singletonList(stock));
        assertNotEquals(0L, main.getLong("id"));
        assertEquals(0L, main.getLong("pid"));
        assertEquals(main.getLong("id"), sub.getLong("pid"));
        assertEquals(1, main.getInt("seq"));
        assertEquals(2, sub.getInt("seq"));
    }
}
