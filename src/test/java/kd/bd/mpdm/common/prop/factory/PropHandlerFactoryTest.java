/*
 * Tests the text a change log shows for field values, produced by the handler PropHandlerFactory
 * picks for a property and its old and new values. declare builds pdm_changelogdemo with one field
 * of each kind, plus a color entity and the flex property tables. diff and text run the chosen
 * handler's getStringDiffValue and getStringValue. Number diffs carry an arrow for the direction,
 * equal values collapse to a single text, and empty values show as 无.
 */
package kd.bd.mpdm.common.prop.factory;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bd.mpdm.common.prop.value.FlexPropHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Entities;
import kd.bos.standin.StandIn;

class PropHandlerFactoryTest {

    private static void declare() {
        Entities.basedata("bd_color");
        Entities.basedata("bd_auxproperty").text("flexfield").integer("valuetype").text("valuesource").text("assistanttype");
        // bd_flexauxprop holds a flex value as JSON text keyed by flexfield. The _bd and _txt
        // tables hold the same pairs as rows per hx id, with long and text values respectively.
        Entities.entity("bd_flexauxprop").text("value", 2000);
        Entities.entity("bd_flexauxprop_bd").longField("hx").text("auxproptype").longField("auxpropval");
        Entities.entity("bd_flexauxprop_txt").longField("hx").text("auxproptype").text("auxpropval");
        Entities.entity("pdm_changelogdemo").decimal("qty").integer("cnt").bool("urgent").text("remark")
            .combo("state", "A", "Open", "B", "Closed").mulcombo("kinds", "A", "Open", "B", "Closed")
            .ref("color", "bd_color").mulref("colors", "bd_color").flex("auxpty").date("due");
    }

    @BeforeEach
    void setUp() {
        StandIn.reset();
        declare();
    }

    private static IDataEntityProperty prop(String name) {
        // Reads the property from pdm_changelogdemo's declared metadata, which setUp rebuilds for
        // each test.
        return EntityMetadataCache.getDataEntityType("pdm_changelogdemo").getProperties().get(name);
    }

    /** The change text a change log shows for the field name going from o to n. */
    private static String diff(String name, Object o, Object n, Map<String, Object> params) {
        IDataEntityProperty p = prop(name);
        return PropHandlerFactory.getEntityValueHandler(p, o, n).getStringDiffValue(o, n, p, params);
    }

    private static String text(String name, Object v) {
        IDataEntityProperty p = prop(name);
        return PropHandlerFactory.getEntityValueHandler(p, v, null).getStringValue(v, p, null);
    }

    /**
     * Saves a record with the given field pairs and returns the same object, whose primary key is
     * then used in the flex JSON.
     */
    private static DynamicObject saved(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    @Test
    void d13RenderChangeTexts() {
        // With precision 2 the new value 2.345 renders as 2.35, so the rounding is half up at that
        // scale, and the rise gets ↑.
        assertEquals("1.50->2.35 ↑", diff("qty", new BigDecimal("1.50"), new BigDecimal("2.345"), Map.of("precision", 2)));
        assertEquals("3->5 ↑", diff("cnt", 3, 5, null));
        assertEquals("是->否", diff("urgent", true, false, null));
        assertEquals("Open->Closed", diff("state", "A", "B", null));
        // A multi-select combo is stored as comma-wrapped keys, and ",A,B," renders as the names
        // joined by a comma.
        assertEquals("Open,Closed", text("kinds", ",A,B,"));
        assertEquals("", diff("cnt", null, null, null));
    }

    @Test
    void valueHandlerRules() {
        // numbers: equal values give the new text, a drop gets ↓, null BigDecimal counts as 0
        assertEquals("1.0", diff("qty", new BigDecimal("1.00"), new BigDecimal("1.0"), null));
        // 5L and 2 are compared by numeric value across Long and Integer.
        assertEquals("5->2 ↓", diff("cnt", 5L, 2, null));
        assertEquals("0->1.5 ↑", diff("qty", null, new BigDecimal("1.5"), null));
        // A null Integer is not read as 0: the old side is empty and no arrow is added, unlike the
        // null BigDecimal above.
        assertEquals("->5", diff("cnt", null, 5, null));
        assertEquals("3->4.5 ↑", diff("qty", 3, new BigDecimal("4.5"), null));
        // strings: the property decides; unknown combo values show as stored; empty is 无
        assertEquals("无->x", diff("remark", "", "x", null));
        assertEquals("Open->Z", diff("state", "A", "Z", null));
        assertEquals("无", text("kinds", ","));
        // "B" and ",B," both render as Closed, so they count as equal and only one text is shown.
        assertEquals("Closed", diff("kinds", "B", ",B,", null));
        // dates, locale texts, references, multi references
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, Calendar.MARCH, 4, 5, 6);
        // Dates render as year/month/day hour:minute, and a null old date shows as 无.
        assertEquals("无->2025/03/04 05:06", diff("due", null, c.getTime(), null));
        assertEquals("旧->新", diff("remark", new OrmLocaleValue("旧"), new OrmLocaleValue("新"), null));
        DynamicObject red = saved("bd_color", "number", "R", "name", "Red");
        DynamicObject blue = saved("bd_color", "number", "B", "name", "Blue");
        assertEquals("无->Red", diff("color", null, red, null));
        DynamicObject head = BusinessDataServiceHelper.newDynamicObject("pdm_changelogdemo");
        DynamicObjectCollection colors = head.getDynamicObjectCollection("colors");
        colors.addNew().set("fbasedataid", red);
        colors.addNew().set("fbasedataid", blue);
        // Each multi-reference row holds its base data under fbasedataid, and the names are joined
        // with a comma in row order.
        assertEquals("Red,Blue", text("colors", colors));
        // A StringBuilder renders as its text. A null new value leaves the right side empty rather
        // than showing 无, unlike the empty string in the remark case above.
        assertEquals("x->", diff("remark", new StringBuilder("x"), null, null));
    }

    @Test
    void d14RenderFlexProperties() {
        // f001 takes its values from bd_color with valuetype 1, and f002 is plain text with
        // valuetype 3. flexfield is the key the flex JSON uses.
        saved("bd_auxproperty", "number", "f001", "flexfield", "f001", "name", "Color", "valuetype", 1, "valuesource", "bd_color");
        saved("bd_auxproperty", "number", "f002", "flexfield", "f002", "name", "Note", "valuetype", 3, "valuesource", "");
        DynamicObject red = saved("bd_color", "number", "R", "name", "Red");
        DynamicObject blue = saved("bd_color", "number", "B", "name", "Blue");
        DynamicObject oldAux = saved("bd_flexauxprop", "value", "{\"f001\":" + red.getPkValue() + "}");
        // The JSON stores f001 as the color's primary key and f002 as text.
        DynamicObject newAux = saved("bd_flexauxprop", "value", "{\"f001\":" + blue.getPkValue() + ",\"f002\":\"thin\"}");

        assertEquals("Color:Red", text("auxpty", oldAux));
        assertEquals(Set.of("Color:Blue", "Note:thin"), Set.of(text("auxpty", newAux).split(";")));
        // The diff pairs flex fields by name: Color moves from Red to Blue, Note is absent on the
        // old side, and the pairs are joined with a semicolon.
        assertEquals("Color:Red->Blue;Note:无->thin", diff("auxpty", oldAux, newAux, null));
        // an id with no record renders blank; an empty value has nothing to show
        DynamicObject missing = saved("bd_flexauxprop", "value", "{\"f001\":999}");
        assertEquals("Color:无", text("auxpty", missing));
        assertEquals("无", text("auxpty", saved("bd_flexauxprop", "value", "{}")));

        // a Long hx id of the flex value: the pairs come from the flex value tables
        saved("bd_flexauxprop_bd", "hx", 77L, "auxproptype", "f001", "auxpropval", blue.getPkValue());
        // hx 77 finds the f001 row in bd_flexauxprop_bd, whose value is Blue's id. hx 0 finds
        // nothing and gives 无 alone.
        assertEquals("Color:Blue", new FlexPropHandler().getStringValue(77L, prop("auxpty"), null));
        assertEquals("无", new FlexPropHandler().getStringValue(0L, prop("auxpty"), null));

        JSONObject a = new JSONObject();
        a.put("color", "red");
        JSONObject b = new JSONObject();
        b.put("color", "blue");
        // A changed key gives key:old->new and an equal value gives key:old. A key missing on the
        // old side shows 无. A first argument that is not a JSONObject gives an empty string.
        assertEquals("color:red->blue", FlexPropHandler.replaceJSONObject(a, b));
        assertEquals("color:red", FlexPropHandler.replaceJSONObject(a, a));
        assertEquals("color:无->blue", FlexPropHandler.replaceJSONObject(new JSONObject(), b));
        assertEquals("", FlexPropHandler.replaceJSONObject("x", b));
    }
}
