/*
 * Checks that deleting downstream BOTP-linked bills follows the link chain from a root and removes
 * the deepest bills first. Three bills are chained through their billhead_lk rows, each naming the
 * source main-table id and source bill id, and every test starts from that chain. The tests cover
 * the plain run, an extension that refuses a bill, excluded entities, both mode flags and a root
 * with no downstream bills, and they read the store directly to see which bills remain.
 */
package kd.bd.mpdm.common.botp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;
import kd.bos.standin.Store;

class BotpLinkBillDealHelperTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String e : new String[] {"tx_x", "tx_y", "tx_z"}) {
            // Each entity is declared with link entries, so billhead_lk exists before any bill is
            // saved.
            Entities.bill(e).links();
        }
        // X#1 -> Y#2 (status C) -> Z#3 (status A)
        bill("tx_x", 1, "C", null, 0);
        bill("tx_y", 2, "C", "tx_x", 1);
        bill("tx_z", 3, "A", "tx_y", 2);
    }

    private static void bill(String entity, long id, String status, String source, long sourceId) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("id", id);
        bill.set("billstatus", status);
        if (source != null) {
            DynamicObject link = bill.getDynamicObjectCollection("billhead_lk").addNew();
            // The link stores the table id of the source's main table, not its entity name, so the
            // id is looked up through EntityMetadataCache.
            link.set("billhead_lk_stableid", EntityMetadataCache.loadMainTableDefine(source).getTableId());
            link.set("billhead_lk_sbillid", sourceId);
            link.set("billhead_lk_sid", sourceId);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    @Test
    void c16DeleteDownstreamDeepestFirst() {
        // With dealTop false the root X#1 survives, and the empty string result means no failure
        // was reported.
        assertEquals("", BotpLinkBillDealHelper.deleteAllDownLink(false, true, "tx_x", new Long[] {1L}, null, null));
        assertTrue(Store.all("tx_z").isEmpty());
        assertTrue(Store.all("tx_y").isEmpty());
        assertEquals(1, Store.all("tx_x").size());
        // isEmpty counts an array that holds only null or 0 ids as empty; a single non-zero id
        // makes it non-empty.
        assertTrue(BotpLinkBillDealHelper.isEmpty(new Long[] {null, 0L}));
        assertFalse(BotpLinkBillDealHelper.isEmpty(new Long[] {0L, 5L}));
    }

    @Test
    void failureStopsUpstreamInBreakMode() {
        // an extension refuses Z#3: Y#2 is left alone in break mode
        IBotpLinkBillDealExt ext = new IBotpLinkBillDealExt() {
            public Set<String> getSelectFields(String entityNumber) { return Collections.emptySet(); }
            public void beforeRollBackBill(String entityNumber, DynamicObjectCollection rows, OperateOption option,
                    StringBuilder result, List<Object> failIds) {
                if ("tx_z".equals(entityNumber)) {
                    result.append("Z refused;");
                    // The refused id goes into failIds and the message into result, which
                    // deleteAllDownLink then returns.
                    failIds.add(3L);
                }
            }
        };
        // The extension list is registered under the plugin key that the helper looks up, and it
        // is removed again before the next scenario.
        StandIn.register("plugin:MPDM_BOTP_LIINK_BILL_DEAL_EXT", Collections.singletonList(ext));
        assertEquals("Z refused;", BotpLinkBillDealHelper.deleteAllDownLink(false, true, "tx_x", new Long[] {1L}, null, null));
        // Y#2 keeps status C: in break mode a refused child stops its parent from being processed.
        assertEquals("C", Store.find("tx_y", 2L).getString("billstatus"));
        // excluded entities are skipped; without break mode the upper levels still run, and dealTop takes the root too
        StandIn.unregister("plugin:MPDM_BOTP_LIINK_BILL_DEAL_EXT");
        // Z#3 is saved again so the next call starts from the full chain.
        bill("tx_z", 3, "A", "tx_y", 2);
        assertEquals("", BotpLinkBillDealHelper.deleteAllDownLink(true, false, "tx_x", new Long[] {1L},
                Collections.singletonList("tx_z"), null));
        // Z survives because tx_z is excluded, yet Y and the root X are still deleted: without
        // break mode the skipped level does not hold back the levels above it.
        assertEquals(1, Store.all("tx_z").size());
        assertTrue(Store.all("tx_y").isEmpty());
        assertTrue(Store.all("tx_x").isEmpty());
        // a lone root with dealTop
        bill("tx_x", 4, "B", null, 0);
        // A root with no downstream bills is still deleted when dealTop is true.
        assertEquals("", BotpLinkBillDealHelper.deleteAllDownLink(true, true, "tx_x", new Long[] {4L}, null, null));
        assertTrue(Store.all("tx_x").isEmpty());
    }
}
