/*
 * Checks how a route's replacement number or name is resolved to an audited replacement record,
 * where the creating org chooses the entity to search. queryReplaceEntityData maps each org id to
 * a bos_entityobject row. queryReplaceNoInfo loads the records matching the texts gathered per
 * org. checkReplaceInfos uses both results to fill the route's reference fields or return an error
 * text. Each call takes the previous result, so they run in that order, and the shared errors map
 * is read by checkReplaceInfos.
 */
package kd.bd.mpdm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class ProcessRouteReplaceInfoUtilsTest {
    private DynamicObject org1;
    private DynamicObject org2;

    @BeforeEach
    void setUp() {
        StandIn.reset();
        Entities.entity("bos_entityobject").text("id").text("number").text("name").text("modeltype");
        Entities.basedata("fmm_orgparamset").ref("org", "bos_org").text("entityid").text("value").bool("mulorg");
        Entities.basedata("mpdm_routereplace");
        Entities.bill("mpdm_je_billreplace");
        Entities.basedata("mpdm_je_route").ref("createorg", "bos_org").ref("routereplaceentity", "bos_entityobject")
                .ref("routereplace", "mpdm_routereplace").text("routereplacenum").text("routereplacename")
                .longField("routereplaceid");
        org1 = save("bos_org", "id", 1L);
        org2 = save("bos_org", "id", 2L);
        save("bos_entityobject", "id", "mpdm_routereplace", "number", "mpdm_routereplace", "name", "替代号", "modeltype", "BaseFormModel");
        save("bos_entityobject", "id", "mpdm_je_billreplace", "number", "mpdm_je_billreplace", "name", "替代单", "modeltype", "BillFormModel");
        // Only org2 gets this parameter row, whose value names the bill entity. That sends org2 to
        // mpdm_je_billreplace, while org1, with no row, ends up with mpdm_routereplace.
        save("fmm_orgparamset", "org", org2, "entityid", "fmm_bizorgparamset", "number", "routereplaceentity",
                "value", "mpdm_je_billreplace", "status", "C", "enable", "1");
        save("mpdm_routereplace", "id", 500L, "number", "R01", "name", "Alt1", "status", "C", "enable", "1");
        save("mpdm_routereplace", "id", 501L, "number", "R02", "name", "Alt2", "status", "B", "enable", "1");
        save("mpdm_je_billreplace", "id", 600L, "billno", "B01", "billstatus", "C");
    }

    private static DynamicObject save(String entity, Object... pairs) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            o.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    /**
     * Builds an unsaved route holding only an org and the number and name to resolve;
     * checkReplaceInfos writes the resolved fields into it.
     */
    private DynamicObject route(DynamicObject org, String num, String name) {
        DynamicObject route = BusinessDataServiceHelper.newDynamicObject("mpdm_je_route");
        route.set("createorg", org);
        route.set("routereplacenum", num);
        route.set("routereplacename", name);
        return route;
    }

    @Test
    void e15RouteReplacementNumbers() {
        Map<Long, DynamicObject> entities = ProcessRouteReplaceInfoUtils.queryReplaceEntityData(Set.of(1L, 2L));
        assertEquals("mpdm_routereplace", entities.get(1L).getString("id"));
        assertEquals("BaseFormModel", entities.get(1L).getString("modeltype"));
        assertEquals("mpdm_je_billreplace", entities.get(2L).getString("id"));

        Map<Long, Set<String>> texts = new HashMap<>();
        // A text may be a number or a name. For org1, R01 is a number, Alt2 is R02's name and R99
        // matches nothing, so only record 500 comes back.
        texts.put(1L, Set.of("R01", "Alt2", "R99"));
        texts.put(2L, Set.of("B01"));
        Map<String, String> errors = new HashMap<>();
        Map<Long, List<DynamicObject>> data = ProcessRouteReplaceInfoUtils.queryReplaceNoInfo(entities, texts, new HashMap<>(), errors);
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals(1, data.get(1L).size()); // R02 is not audited
        assertEquals(500L, data.get(1L).get(0).getLong("id"));
        assertEquals(600L, data.get(2L).get(0).getLong("id"));

        // A match by number fills routereplaceid, the routereplace reference, the missing name and
        // the entity reference, and returns an empty string.
        DynamicObject route = route(org1, "R01", null);
        assertEquals("", ProcessRouteReplaceInfoUtils.checkReplaceInfos(route, data, entities, errors));
        assertEquals(500L, route.getLong("routereplaceid"));
        assertEquals(500L, route.getDynamicObject("routereplace").getLong("id"));
        assertEquals("Alt1", route.getString("routereplacename"));
        assertEquals("mpdm_routereplace", route.getDynamicObject("routereplaceentity").getString("id"));

        // With only a name given, the match fills in the number instead.
        DynamicObject byName = route(org1, null, "Alt1");
        assertEquals("", ProcessRouteReplaceInfoUtils.checkReplaceInfos(byName, data, entities, errors));
        assertEquals("R01", byName.getString("routereplacenum"));

        // For org2 the match is a bill, so routereplaceid is set but the routereplace reference,
        // which points to mpdm_routereplace, stays null.
        DynamicObject bill = route(org2, "B01", null);
        assertEquals("", ProcessRouteReplaceInfoUtils.checkReplaceInfos(bill, data, entities, errors));
        assertEquals(600L, bill.getLong("routereplaceid"));
        assertEquals(null, bill.getDynamicObject("routereplace"));

        // An unknown number gives an error built from the entity's name and the code R99, even
        // though a name is also given.
        assertEquals("替代号实体替代号中编码R99的数据不存在，请修改。",
                ProcessRouteReplaceInfoUtils.checkReplaceInfos(route(org1, "R99", "x"), data, entities, errors));
        // An empty number and name leave nothing to resolve, so no error comes back.
        assertEquals("", ProcessRouteReplaceInfoUtils.checkReplaceInfos(route(org1, "", ""), data, entities, errors));
        // An error already recorded under the entity id is reported instead of the lookup, even
        // though R01 exists. It appears as the entity name, a comma, then that error.
        errors.put("mpdm_routereplace", "E");
        assertEquals("替代号实体替代号,E", ProcessRouteReplaceInfoUtils.checkReplaceInfos(route(org1, "R01", ""), data, entities, errors));
    }
}
