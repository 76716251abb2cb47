/*
 * Tests ManuSysParameterUtil lookups over mpdm_manusystem records, which are found by number and
 * hold key/value entry rows. param saves a record with the given status, enable "1" and entry rows
 * of key, value, domain, initial value and enabled flag. The tests cover reads by key with an
 * optional domain filter, the variants that fill a caller-supplied map, reverse lookups that find
 * one entry through another entry's value, and getParamCacheVal's fallbacks to the initial value
 * or the caller's default.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class ManuSysParameterUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        // Declares the entry fields again after every reset.
        Entities.basedata("mpdm_manusystem").entry("entryentity", e -> e.text("attrkey").text("attrvalue")
                .text("domain").text("initialattrvalue").bool("isenable"));
    }

    /** rows: attrkey, attrvalue, domain, initialattrvalue, isenable */
    private static DynamicObject param(String number, String status, Object[]... rows) {
        DynamicObject p = BusinessDataServiceHelper.newDynamicObject("mpdm_manusystem");
        p.set("number", number);
        p.set("status", status);
        p.set("enable", "1");
        for (Object[] r : rows) {
            DynamicObject row = p.getDynamicObjectCollection("entryentity").addNew();
            row.set("attrkey", r[0]);
            row.set("attrvalue", r[1]);
            row.set("domain", r[2]);
            row.set("initialattrvalue", r[3]);
            row.set("isenable", r[4]);
        }
        SaveServiceHelper.save(new DynamicObject[]{p});
        return p;
    }

    @Test
    void e7SystemParameterByQuery() {
        // The second row has an empty key; getQmcSystemPropMap leaves it out, so the map holds
        // only maxPoolCount.
        DynamicObject p = param("endpointinvoker", "C", new Object[]{"maxPoolCount", "8", "A", null, true},
                new Object[]{"", "x", "A", null, true});
        assertEquals("8", ManuSysParameterUtil.getQmcSystemProp("endpointinvoker", "maxPoolCount"));
        // With domain A the row matches and with domain B nothing does; an unknown key or an empty
        // number also gives null.
        assertEquals("8", ManuSysParameterUtil.getQmcSystemProp("endpointinvoker", "maxPoolCount", "A"));
        assertNull(ManuSysParameterUtil.getQmcSystemProp("endpointinvoker", "maxPoolCount", "B"));
        assertNull(ManuSysParameterUtil.getQmcSystemProp("endpointinvoker", "unknown"));
        assertNull(ManuSysParameterUtil.getQmcSystemProp("", "maxPoolCount"));
        assertEquals(Map.of("maxPoolCount", "8"), ManuSysParameterUtil.getQmcSystemPropMap("endpointinvoker"));

        // The first calls store both answers in this map, including null for the key "other".
        Map<String, String> cache = new HashMap<>();
        assertEquals("8", ManuSysParameterUtil.getQmcSystemPropFromCache("endpointinvoker", "maxPoolCount", cache));
        assertNull(ManuSysParameterUtil.getQmcSystemPropFromCache("endpointinvoker", "other", cache));
        p.getDynamicObjectCollection("entryentity").get(0).set("attrvalue", "16");
        p.getDynamicObjectCollection("entryentity").get(1).set("attrkey", "other");
        SaveServiceHelper.save(new DynamicObject[]{p});
        // the second call with the same map answers from the map, nulls included
        assertEquals("8", ManuSysParameterUtil.getQmcSystemPropFromCache("endpointinvoker", "maxPoolCount", cache));
        assertNull(ManuSysParameterUtil.getQmcSystemPropFromCache("endpointinvoker", "other", cache));
        // A null map makes the call read the updated record, so it sees 16.
        assertEquals("16", ManuSysParameterUtil.getQmcSystemPropFromCache("endpointinvoker", "maxPoolCount", null));
    }

    @Test
    void e8ReverseLookup() {
        param("P1", "C", new Object[]{"entity", "pom_mftorder", "B", null, true},
                new Object[]{"app", "pom", "B", null, true}, new Object[]{"app", "sfc", "A", null, true});
        // The record holding the value pom_mftorder is found and its "app" value returned; with no
        // domain that is sfc, and with domain B it is pom.
        assertEquals("sfc", ManuSysParameterUtil.getAnotherEntryKey("app", "pom_mftorder"));
        assertEquals("pom", ManuSysParameterUtil.getAnotherEntryKey("app", "pom_mftorder", "B"));
        assertEquals("sfc", ManuSysParameterUtil.getEntryKeyFromNumber("app", "P1"));
        assertNull(ManuSysParameterUtil.getAnotherEntryKey("app", "nothing"));
        // There is no "app" row in domain C, so the lookup by record number P1 gives null.
        assertNull(ManuSysParameterUtil.getEntryKeyFromNumber("app", "P1", "C"));
        Map<String, String> cache = new HashMap<>();
        assertEquals("pom", ManuSysParameterUtil.getEntryKeyFromNumberFromCache("app", "P1", "B", cache));
        assertEquals("sfc", ManuSysParameterUtil.getAnotherEntryKeyFromCache("app", "pom", cache));
        // Each cached reverse lookup added one entry to the shared map.
        assertEquals(2, cache.size());
    }

    @Test
    void e9EnabledParameterWithDefault() {
        DynamicObject p = param("mmcconfig", "C", new Object[]{"stock_enableNewUseratio", "true", null, "false", true},
                new Object[]{"other", "1", null, "0", true});
        // An enabled row returns its value; a missing key or missing record returns the caller's
        // default.
        assertEquals("true", ManuSysParameterUtil.getParamCacheVal("mmcconfig", "stock_enableNewUseratio", "false"));
        assertEquals("x", ManuSysParameterUtil.getParamCacheVal("mmcconfig", "nokey", "x"));
        assertEquals("x", ManuSysParameterUtil.getParamCacheVal("nonumber", "stock_enableNewUseratio", "x"));
        p.getDynamicObjectCollection("entryentity").get(0).set("isenable", false);
        SaveServiceHelper.save(new DynamicObject[]{p});
        // Once the row is disabled, its initial value "false" is returned instead of the default.
        assertEquals("false", ManuSysParameterUtil.getParamCacheVal("mmcconfig", "stock_enableNewUseratio", "x"));
        p.set("status", "B");
        SaveServiceHelper.save(new DynamicObject[]{p});
        // After the record's status changes from C to B, the record is ignored and the default is
        // returned.
        assertEquals("x", ManuSysParameterUtil.getParamCacheVal("mmcconfig", "stock_enableNewUseratio", "x"));
    }
}
