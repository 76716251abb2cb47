package kd.bd.mpdm.common.mftorder.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.Params;
import kd.bos.standin.StandIn;

class OrderOpUtilsTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StockFixture.declare();
    }

    @Test
    void b10AsyncGenerationByEvent() {
        Params.bill("pom_mftorder", "evtgenstockmax", 100);
        Params.bill("pom_mftorder", "evtgenstockbatch", 100);
        assertTrue(OrderOpUtils.isGenStockByEvent("pom_mftstock", 101));
        assertFalse(OrderOpUtils.isGenStockByEvent("pom_mftstock", 100));
        assertFalse(OrderOpUtils.isGenStockByEvent("prop_mftstock", 500));
        List<JSONObject> events = new ArrayList<>();
        StandIn.register("event:pom_mftorder.genStockEvent", (StandIn.Handler) (event, args) -> {
            events.add(JSON.parseObject((String) args[0]));
            return null;
        });
        Set<String> billNos = new LinkedHashSet<>();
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
}
