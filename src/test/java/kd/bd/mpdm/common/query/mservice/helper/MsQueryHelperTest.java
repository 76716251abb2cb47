/*
 * Checks that the microservice query helpers send each call to the right remote service and method
 * with the expected arguments. It also checks that the select-by-properties helpers read saved
 * records without making any remote call. setUp registers one handler per service key. Each
 * handler records every call into calls in order, so the assertions look calls up by position.
 */
package kd.bd.mpdm.common.query.mservice.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.StandIn;

class MsQueryHelperTest {
    /**
     * Each entry is {service key, method name, argument array}, appended in call order by the
     * handlers registered in setUp.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        for (String key : new String[]{"mmc/pdm/MsBomQueryService", "mmc/pdm/MsProcessRouteQueryService",
                "mmc/fmm/MsProcessRouteQueryService"}) {
            StandIn.register("dispatch:" + key, (StandIn.Handler) (method, args) -> {
                calls.add(new Object[]{key, method, args});
                // Methods whose names start with "query" and contain "Map" get an empty map; all
                // other methods get null.
                return method.startsWith("query") && method.contains("Map") ? Map.of() : null;
            });
        }
    }

    @Test
    void e25RemoteBomAndRouteQueries() {
        DynamicObject bom = BusinessDataServiceHelper.newDynamicObject("pdm_mftbom");
        bom.set("remark", "r");
        SaveServiceHelper.save(new DynamicObject[]{bom});

        Date date = new Date();
        // The 13-argument overload goes out as 14 arguments. The date reaches index 10 as the same
        // object, and the added last argument is 0L.
        MsBomQueryHelper.getBomFromCache(null, 1L, null, Set.of(2L), null, 3L, null, null, null, null, date, "id", "seq");
        Object[] call = calls.get(0);
        assertEquals("mmc/pdm/MsBomQueryService", call[0]);
        assertEquals("getBomFromCache", call[1]);
        Object[] args = (Object[]) call[2];
        assertEquals(14, args.length);
        assertSame(date, args[10]);
        assertEquals(0L, args[13]);

        // The nine-argument overload calls a different remote method, queryBomCacheByMaterial, and
        // passes its nine arguments unchanged in number.
        MsBomQueryHelper.getBomFromCache(null, 1L, null, Set.of(2L), date, "id", "seq", null, 5L);
        assertEquals("queryBomCacheByMaterial", calls.get(1)[1]);
        assertEquals(9, ((Object[]) calls.get(1)[2]).length);
        // Route maps are read from the fmm service, while getDataCacheByID on the next line goes
        // to the pdm route service.
        MsProcessRouteQueryHelper.queryRouteMapFromCache(null, null, "id");
        assertEquals("mmc/fmm/MsProcessRouteQueryService", calls.get(2)[0]);
        MsProcessRouteQueryHelper.getDataCacheByID(7L);
        assertEquals("mmc/pdm/MsProcessRouteQueryService", calls.get(3)[0]);
        assertEquals("queryProcessRouteCacheById", calls.get(3)[1]);

        calls.clear();
        // An empty id set returns an empty result without making a remote call.
        assertTrue(MsProcessRouteQueryHelper.getRouteDataBySelectPropertirs(Set.of(), "id").isEmpty());
        assertTrue(calls.isEmpty());
        // The saved BOM is read locally by primary key with the listed properties, which is why
        // calls stays empty afterwards.
        Map<Object, DynamicObject> boms = MsBomQueryHelper.getBomDataBySelectPropertirs(Set.of(bom.getPkValue()), "id,remark");
        assertEquals("r", boms.get(bom.getPkValue()).getString("remark"));
        assertTrue(calls.isEmpty());
    }
}
