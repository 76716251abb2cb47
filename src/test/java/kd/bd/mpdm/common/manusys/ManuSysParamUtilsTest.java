/*
 * Checks how a named manufacturing switch is read from mpdm_manusystem entry rows: a key counts as
 * on only if its row is enabled and its value is true. setUp declares the entry with caption,
 * enable flag and value fields.
 */
package kd.bd.mpdm.common.manusys;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class ManuSysParamUtilsTest {


    @BeforeEach
    void setUp() {
        StandIn.reset();
        Entities.basedata("mpdm_manusystem").entry("entryentity",
            e -> e.text("attrkeycaption").bool("isenable").text("attrvalue"));
    }


    /**
     * Each call saves a separate record with one row, so a lookup has to search across records.
     */
    private static void param(String key, boolean enabled, String value) {
        DynamicObject sys = BusinessDataServiceHelper.newDynamicObject("mpdm_manusystem");
        DynamicObject row = sys.getDynamicObjectCollection("entryentity").addNew();
        row.set("attrkeycaption", key);
        row.set("isenable", enabled);
        row.set("attrvalue", value);
        SaveServiceHelper.save(new DynamicObject[] {sys});
    }

    @Test
    void a12ReadManufacturingSwitch() {
        param("wtoMustInput", true, "true");
        param("otherKey", false, "true");
        param("thirdKey", true, "false");
        assertTrue(ManuSysParamUtils.isWtoMustInputEnabled());
        // otherKey has value true but a disabled row, thirdKey is enabled with value false, and
        // missing has no row at all. All three read as off rather than throwing.
        assertFalse(ManuSysParamUtils.isEnabled("otherKey"));
        assertFalse(ManuSysParamUtils.isEnabled("thirdKey"));
        assertFalse(ManuSysParamUtils.isEnabled("missing"));
    }
}
