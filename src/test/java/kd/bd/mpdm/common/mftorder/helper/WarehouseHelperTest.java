/*
 * Tests WarehouseHelper's lookups over im_warehousesetup records, which tie an org to a warehouse
 * with enable, start and init status values. The query helpers return warehouse id arrays per org.
 * The F7 hook reads the chosen row's supply org from the bill model, then either restricts the
 * warehouse list by id or cancels the selection with a tip.
 */
package kd.bd.mpdm.common.mftorder.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.Model;
import kd.bos.standin.StandIn;
import kd.bos.standin.View;

class WarehouseHelperTest {



    @BeforeEach
    void setUp() {
        StandIn.reset();
        // Runs after the reset, so every test sees the setup entity's org and warehouse references
        // and its two status texts.
        Entities.basedata("im_warehousesetup").ref("org", "bos_org").ref("warehouse", "bd_warehouse")
                .text("startstatus").text("initstatus");
    }

    /**
     * Builds and saves a record from alternating field name and value arguments; an odd count
     * fails on the missing value.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    private static void setup(DynamicObject org, DynamicObject warehouse, String enable, String start, String init) {
        save("im_warehousesetup", "org", org, "warehouse", warehouse, "enable", enable, "startstatus", start, "initstatus", init);
    }

    @Test
    void b24WarehouseIds() {
        DynamicObject org1 = save("bos_org", "number", "O1");
        DynamicObject org2 = save("bos_org", "number", "O2");
        DynamicObject w1 = save("bd_warehouse", "number", "W1");
        DynamicObject w2 = save("bd_warehouse", "number", "W2");
        // Three setups of org1: an enabled W1 with both statuses B, an enabled row with no
        // warehouse, and a disabled W2 whose initstatus is A.
        setup(org1, w1, "1", "B", "B");
        setup(org1, null, "1", "B", "B");
        setup(org1, w2, "0", "B", "A");
        Long org1Id = (Long) org1.getPkValue();
        // Only W1 counts as a warehouse of org1, and W2, the setup with initstatus A, is the only
        // unfinished one.
        assertArrayEquals(new Long[] {(Long) w1.getPkValue()}, WarehouseHelper.getAllWarehouseIDs(org1Id));
        assertArrayEquals(new Long[] {(Long) w2.getPkValue()}, WarehouseHelper.getAllUnFinishInitWarehouseIDs(org1Id));
        // Org2 has no setups, and the finished lookup then yields a one-element array holding null
        // rather than an empty array.
        assertArrayEquals(new Long[] {null}, WarehouseHelper.getAllFinishInitWarehouseIDs((Long) org2.getPkValue()));
    }

    @Test
    void warehouseF7Filter() {
        DynamicObject org1 = save("bos_org", "number", "O1");
        DynamicObject w1 = save("bd_warehouse", "number", "W1");
        setup(org1, w1, "1", "B", "B");
        setup(org1, save("bd_warehouse", "number", "W2"), "1", "A", "B");
        Entities.bill("im_pur").entry("billentry", e -> e.ref("supplyorg", "bos_org").ref("warehouse", "bd_warehouse"));
        Model model = new Model("im_pur");
        model.getEntryEntity("billentry").addNew();
        // Row 0 is left without a supply org and row 1 gets org1; the event's row index picks
        // which row the helper reads.
        model.getEntryEntity("billentry").addNew().set("supplyorg", org1);
        AbstractBillPlugIn plugin = new AbstractBillPlugIn();
        View view = new View("im_pur", model);
        plugin.setView(view);

        ListShowParameter list = new ListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(1, list);
        WarehouseHelper.warehouseBeforeF7Select(plugin, event, "supplyorg", "no org");
        assertFalse(event.isCancel());
        // W2's setup differs from W1's only by startstatus A, and it is left out of the id filter.
        assertEquals("id in [" + w1.getPkValue() + "]", list.getListFilterParameter().getQFilters().get(0).toString());

        ListShowParameter list0 = new ListShowParameter();
        BeforeF7SelectEvent event0 = new BeforeF7SelectEvent(0, list0);
        WarehouseHelper.warehouseBeforeF7Select(plugin, event0, "supplyorg", "no org");
        // Row 0 has no supply org, so the selection is cancelled, the given message is shown as a
        // tip and no filter is added.
        assertTrue(event0.isCancel());
        assertEquals("no org", view.getTips().get(0));
        assertTrue(list0.getListFilterParameter().getQFilters().isEmpty());
    }
}
