/*
 * Checks how one compared field pair of a match rule decides a match, and how AutoMatchRuleOp
 * compiles a stored rule into field sets and pairs. isMatch4Relation takes a source-side and a
 * target-side map keyed by field path, plus the virtual keys REQUIRETYPE_ID_VALUE,
 * INV_IS_TRACK_MATCH, INV_IS_WBS_MATCH and IS_CONFIG_MATCH. Equal values match. An optional
 * expression, whose @shipperData.# and @consigneeData.# prefixes read the source and target maps,
 * can settle unequal ones.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.directdel.DirectDelFixture;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.StandIn;

class AutoMatchRuleOpTest {


    @BeforeEach
    void setUp() {
        StandIn.reset();
        DirectDelFixture.declare();
    }


    /**
     * Pairs up alternating key and value arguments; keys must be String, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> side(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void a2CompareMappedFieldPair() {
        AutoMatchRuleFieldMaping plain = new AutoMatchRuleFieldMaping("sumentry.material", "stockentry.materielmasterid", null);
        // Every side carries REQUIRETYPE_ID_VALUE, even when the pair has no track or WBS flag.
        Map<String, Object> sou = side("REQUIRETYPE_ID_VALUE", 0L, "sumentry.material", 100L);
        assertTrue(plain.isMatch4Relation(sou, side("REQUIRETYPE_ID_VALUE", 0L, "stockentry.materielmasterid", 100L)));
        assertFalse(plain.isMatch4Relation(sou, side("REQUIRETYPE_ID_VALUE", 0L, "stockentry.materielmasterid", 200L)));

        // an expression on different materials: a truthy result fails the pair
        AutoMatchRuleFieldMaping expr = new AutoMatchRuleFieldMaping("m", "m", "@shipperData.#IS_CONFIG_MATCH = 1");
        Map<String, Object> tar = side("REQUIRETYPE_ID_VALUE", 0L, "m", 2L);
        // The source side holds IS_CONFIG_MATCH false, so "= 1" is false and m 1 against 2 still
        // passes; with true the same pair fails.
        assertTrue(expr.isMatch4Relation(side("REQUIRETYPE_ID_VALUE", 0L, "m", 1L, "IS_CONFIG_MATCH", false), tar));
        assertFalse(expr.isMatch4Relation(side("REQUIRETYPE_ID_VALUE", 0L, "m", 1L, "IS_CONFIG_MATCH", true), tar));

        // a track field counts as 0 on a side that does not isolate tracking
        AutoMatchRuleFieldMaping track = new AutoMatchRuleFieldMaping("t", "t", null);
        track.setTracknumberField(true);
        // Both sides have INV_IS_TRACK_MATCH false, so 7 and 8 both become 0 and match; with true
        // on both sides, 7 is compared with 8 and the pair fails.
        assertTrue(track.isMatch4Relation(side("REQUIRETYPE_ID_VALUE", 5L, "t", 7L, "INV_IS_TRACK_MATCH", false),
            side("REQUIRETYPE_ID_VALUE", 5L, "t", 8L, "INV_IS_TRACK_MATCH", false)));
        assertFalse(track.isMatch4Relation(side("REQUIRETYPE_ID_VALUE", 5L, "t", 7L, "INV_IS_TRACK_MATCH", true),
            side("REQUIRETYPE_ID_VALUE", 5L, "t", 8L, "INV_IS_TRACK_MATCH", true)));
    }

    @Test
    void truthValuesAndUnparsableExpression() {
        // Only null, the string FALSE and the number 0 are shown as false; the string 0.0 counts
        // as true, so a numeric-looking string is not read as a number here.
        assertFalse(AutoMatchRuleFieldMaping.isTrue(null));
        assertFalse(AutoMatchRuleFieldMaping.isTrue("FALSE"));
        assertFalse(AutoMatchRuleFieldMaping.isTrue(0));
        assertTrue(AutoMatchRuleFieldMaping.isTrue("0.0"));
        assertTrue(AutoMatchRuleFieldMaping.isTrue(Boolean.TRUE));
        // an expression that does not parse is only logged: unequal values then never match
        AutoMatchRuleFieldMaping bad = new AutoMatchRuleFieldMaping("m", "m", "1 & 2");
        assertFalse(bad.isMatch4Relation(side("REQUIRETYPE_ID_VALUE", 0L, "m", 1L), side("REQUIRETYPE_ID_VALUE", 0L, "m", 2L)));
        // a WBS field of a side that isolates WBS keeps its own value
        AutoMatchRuleFieldMaping wbs = new AutoMatchRuleFieldMaping("w", "w", null);
        wbs.setWBSField(true);
        // The source isolates WBS and keeps 7, while the target does not and counts as 0, so 7
        // against 0 fails.
        assertFalse(wbs.isMatch4Relation(side("REQUIRETYPE_ID_VALUE", 5L, "w", 7L, "INV_IS_WBS_MATCH", true),
            side("REQUIRETYPE_ID_VALUE", 5L, "w", 8L, "INV_IS_WBS_MATCH", false)));
    }

    @Test
    void a3CompileAutoMatchRule() {
        DirectDelFixture.config("pom_mftorderreport", DirectDelFixture.MATERIAL_DIM, "sumentry.material");
        DirectDelFixture.config("pom_mftstock", DirectDelFixture.REQTYPE_DIM, "stockentry.entryrequiretype");
        // The first expression reads the target field stockentry.qty through @consigneeData, which
        // is why that field joins the target properties below.
        DynamicObject rule = DirectDelFixture.matchRule(7L, 1L, "pom_mftorderreport", "pom_mftstock", false,
            new String[] {"sumentry.material", "stockentry.materielmasterid", "@consigneeData.#stockentry.qty > 0"},
            new String[] {"sumentry.tracknumber", "stockentry.tracknumber", "@shipperData.#IS_CONFIG_MATCH = 1"});
        AutoMatchRuleOp op = new AutoMatchRuleOp(rule, "sumentry", "stockentry");

        // Each side's fetch set is its pair fields, plus any fields its expressions read, plus id
        // and the entry's own id.
        assertEquals(Set.of("sumentry.material", "sumentry.tracknumber", "id", "sumentry.id"), op.getSouBillProperties());
        assertEquals(Set.of("stockentry.materielmasterid", "stockentry.tracknumber", "stockentry.qty", "id", "stockentry.id"),
            op.getTarBillProperties());
        // The mapping runs from target field to source field.
        assertEquals("sumentry.material", op.getBillmapping().get("stockentry.materielmasterid"));
        assertEquals("sumentry.material", op.getsMaterialField());
        // Only the report material and stock require-type dimensions were configured here, so the
        // other two lookups return empty strings rather than null.
        assertEquals("", op.gettMaterialField());
        assertEquals("", op.getsRequireTypeField());
        assertEquals("stockentry.entryrequiretype", op.gettRequireTypeField());
        assertEquals("sumentry", op.getSouEntry());
        assertEquals("stockentry", op.getTarEntry());
        // the tracking-number field is flagged by its base entity: with tracking not isolated it counts as 0
        AutoMatchRuleFieldMaping trackPair = op.getAutoMatchRuleFieldMapings().get(1);
        // The pair holds even though IS_CONFIG_MATCH is true on the source: tracking is not
        // isolated, so both sides count as 0 and are equal.
        assertTrue(trackPair.isMatch4Relation(
            side("REQUIRETYPE_ID_VALUE", 5L, "sumentry.tracknumber", 7L, "INV_IS_TRACK_MATCH", false, "IS_CONFIG_MATCH", true),
            side("REQUIRETYPE_ID_VALUE", 5L, "stockentry.tracknumber", 8L, "INV_IS_TRACK_MATCH", false)));
    }
}
