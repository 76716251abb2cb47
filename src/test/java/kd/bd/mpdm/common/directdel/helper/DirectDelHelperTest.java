/*
 * Tests the helpers behind automatic matching and rule-based mapping.
 * AutoMatchHelper.createAlloEntryOp moves the smaller of the source's unallocated and the target's
 * unconfirmed quantity into a new allocation op filled by a FormulaAwareMapper.
 * AutoMatchHelper.isMatchNew checks a source op against a target op under a compiled
 * AutoMatchRuleOp, a set of config materials and a require-type isolation map.
 * DirectDelMatchRuleHelper turns a stored transfer rule into a FormulaAwareMapper whose direct,
 * formula and constant rules apply to plain field maps. FieldMapperFetchDataHelper handles entry
 * prefixes and formula paths.
 */
package kd.bd.mpdm.common.directdel.helper;

import static kd.bd.mpdm.common.directdel.DirectDelFixture.dec;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.directdel.DirectDelFixture;
import kd.bd.mpdm.common.directdel.automatch.pojo.AlloEntryOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.AutoMatchRuleOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.SouEntryOp;
import kd.bd.mpdm.common.directdel.automatch.pojo.TarEntryOp;
import kd.bd.mpdm.common.directdel.fieldmapping.FieldRule;
import kd.bd.mpdm.common.directdel.fieldmapping.FormulaAwareMapper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.standin.StandIn;

class DirectDelHelperTest {


    @BeforeEach
    void setUp() {
        StandIn.reset();
        DirectDelFixture.declare();
    }


    /**
     * Builds a source op that needs qty and has allocated already allocated; the third constructor
     * value, 11, is what later shows up as allo_sourceid.
     */
    private static SouEntryOp sou(long qty, long allocated, Map<String, Object> props) {
        SouEntryOp op = new SouEntryOp(1L, 101L, 11L, dec(qty), props);
        op.setSou_allobaseqty(dec(allocated));
        op.setProperties(props);
        return op;
    }

    /**
     * The target counterpart holds qty available with confirmed already used; its third value, 21,
     * becomes allo_targetid.
     */
    private static TarEntryOp tar(long qty, long confirmed, Map<String, Object> props) {
        TarEntryOp op = new TarEntryOp(2L, 201L, 21L, dec(qty), props);
        op.setTar_confirmbaseqty(dec(confirmed));
        op.setProperties(props);
        return op;
    }

    @Test
    void a4MatchAndAllocatePair() {
        FormulaAwareMapper mapper = new FormulaAwareMapper();
        mapper.addConstRule("allo_materialtype", "bd_materialmftinfo");
        SouEntryOp s = sou(10, 4, new HashMap<>());
        TarEntryOp t = tar(5, 3, new HashMap<>());
        // The source remainder is 10-4=6 and the target remainder is 5-3=2, so 2 is allocated.
        // That raises the source to 6 allocated and the target to 5 confirmed.
        AlloEntryOp allo = AutoMatchHelper.createAlloEntryOp(s, t, mapper);
        assertEquals(0, dec(2).compareTo(allo.getAllo_allobaseqty()));
        assertEquals(Map.of("allo_materialtype", "bd_materialmftinfo"), allo.getProperties());
        assertEquals(11L, allo.getAllo_sourceid());
        assertEquals(21L, allo.getAllo_targetid());
        assertEquals(0, dec(6).compareTo(s.getSou_allobaseqty()));
        assertEquals(0, dec(5).compareTo(t.getTar_confirmbaseqty()));

        // isMatchNew: config material and isolation flags reach the comparators
        DynamicObject rule = DirectDelFixture.matchRule(7L, 1L, "pom_mftorderreport", "pom_mftstock", false,
            new String[] {"sumentry.material", "stockentry.materielmasterid", "@shipperData.#IS_CONFIG_MATCH = 1"},
            new String[] {"sumentry.tracknumber", "stockentry.tracknumber"});
        // The first pair carries the config expression; the tracking pair is flagged from its base
        // entity when the rule is compiled.
        AutoMatchRuleOp op = new AutoMatchRuleOp(rule, "sumentry", "stockentry");
        SouEntryOp s2 = sou(10, 0, new HashMap<>(Map.of("sumentry.material", 1L, "sumentry.tracknumber", 7L)));
        s2.setMaterialid(1L);
        s2.setRequiretypeid(5L);
        TarEntryOp t2 = tar(5, 0, new HashMap<>(Map.of("stockentry.materielmasterid", 2L, "stockentry.tracknumber", 8L)));
        t2.setMaterialid(2L);
        t2.setRequiretypeid(5L);
        // Isolation is keyed by require type; both ops carry require type 5, so this entry applies
        // to them.
        Map<Long, Set<Long>> isolation = Map.of(5L, Set.of(1297144009797647360L));
        // With no config materials, IS_CONFIG_MATCH is false, so material 1 against 2 passes
        // through the expression, and tracking 7 against 8 counts as 0 against 0.
        assertTrue(AutoMatchHelper.isMatchNew(op, s2, t2, Set.of(), Map.of()), "tracking not isolated: both count as 0");
        assertFalse(AutoMatchHelper.isMatchNew(op, s2, t2, Set.of(), isolation), "tracking isolated: 7 vs 8");
        t2.getProperties().put("stockentry.tracknumber", 7L);
        // With both tracking values at 7, the isolated comparison passes again.
        assertTrue(AutoMatchHelper.isMatchNew(op, s2, t2, Set.of(), isolation));
        // Source material 1 is now a config material, so IS_CONFIG_MATCH is true on the source
        // side and the material pair fails.
        assertFalse(AutoMatchHelper.isMatchNew(op, s2, t2, Set.of(1L), isolation), "config material on the shipper");
        assertFalse(s2.getProperties().containsKey("IS_CONFIG_MATCH"), "virtual fields stay off the entry");
    }

    @Test
    void allocationWithoutMappingAndFromSmallerSource() {
        // nothing mapped -> the pair fails and quantities stay
        SouEntryOp s = sou(10, 4, new HashMap<>());
        TarEntryOp t = tar(5, 3, new HashMap<>());
        FormulaAwareMapper empty = new FormulaAwareMapper() {
            @Override
            public void applyRules(List<Map<String, Object>> target, List<Map<String, Object>> sources) {
            }
        };
        // The exception is thrown before any quantity moves, so the source still shows 4
        // allocated.
        assertThrows(KDBizException.class, () -> AutoMatchHelper.createAlloEntryOp(s, t, empty));
        assertEquals(0, dec(4).compareTo(s.getSou_allobaseqty()));
        // the source side is smaller: allocate its remainder; the mapper sees prefixed row fields
        FormulaAwareMapper mapper = new FormulaAwareMapper();
        mapper.addRule(new FieldRule("allo_entry.allo_billno", "sou_entry.sou_billno",
            MetadataServiceHelper.getDataEntityType("pom_directdelbill")));
        // The source remainder, 3-1=2, is below the target's 9, so 2 is allocated; sou_billno
        // reaches the rule as sou_entry.sou_billno and lands in allo_billno.
        SouEntryOp s2 = sou(3, 1, new HashMap<>(Map.of("sou_billno", "RP-1")));
        AlloEntryOp allo = AutoMatchHelper.createAlloEntryOp(s2, tar(9, 0, new HashMap<>()), mapper);
        assertEquals(0, dec(2).compareTo(allo.getAllo_allobaseqty()));
        assertEquals("RP-1", allo.getProperties().get("allo_billno"));
        // The names are joined by commas in iteration order, which LinkedHashSet keeps.
        assertEquals("a,b", AutoMatchHelper.getSelectProperties(new java.util.LinkedHashSet<>(List.of("a", "b"))));
        // The rule returned is the stored one with pk 7.
        assertEquals(7L, AutoMatchHelper.getRealRule(DirectDelFixture.matchRule(7L, 1L, "x", "y", false)).getPkValue());
    }

    /** The stored rule report → direct-delivery bill: direct, formula and constant rows. */
    private static FormulaAwareMapper storedMapper() {
        // Type 0 copies billno, type 1 computes a formula over two sumentry quantities, and type 3
        // sets constants; the rule is then fetched back by source and target entity.
        DirectDelFixture.transfer("pom_mftorderreport", "pom_directdelbill", false,
            new String[] {"0", "sou_entry.sou_billno", "billno"},
            new String[] {"1", "sou_entry.sou_dirdelbaseqty", "sumentry.qualifybsqty - sumentry.qualifywareqty"},
            new String[] {"3", "sou_entry.sou_materialtype", "bd_materialmftinfo"},
            new String[] {"3", "sou_entry.sou_billid", "100"});
        return DirectDelMatchRuleHelper.buildFormulaMapperByRule(
            DirectDelMatchRuleHelper.getMatchRule("pom_mftorderreport", "pom_directdelbill"));
    }

    /**
     * With these values the formula gives 10-4=6.
     */
    private static final Map<String, Object> ROW =
        Map.of("billno", "RP-1", "sumentry.qualifybsqty", dec(10), "sumentry.qualifywareqty", dec(4));

    @Test
    void a6BuildAndApplyMappingRule() {
        // The entry prefix is stripped; a name without one comes back unchanged.
        assertEquals("allo_qty", FieldMapperFetchDataHelper.getRealTargetField("allo_entry.allo_qty"));
        FormulaAwareMapper constOnly = new FormulaAwareMapper();
        // A constant-only mapper emits one row per source row holding just the constants; the
        // source field a is ignored.
        constOnly.addConstRule("x", 5L);
        List<Map<String, Object>> res = new ArrayList<>();
        constOnly.applyRules(res, List.of(Map.of("a", 1)));
        assertEquals(List.of(Map.of("x", 5L)), res);

        res.clear();
        // The constant text 100 comes back as the long 100, while the material-type constant stays
        // a string.
        storedMapper().applyRules(res, List.of(ROW));
        assertEquals("RP-1", res.get(0).get("sou_billno"));
        assertEquals(0, dec(6).compareTo(new BigDecimal(res.get(0).get("sou_dirdelbaseqty").toString())));
        assertEquals(100L, res.get(0).get("sou_billid"));

        // Row type 2 is not accepted, so building the mapper throws.
        DynamicObject wrong = DirectDelFixture.transfer("a_bill", "b_bill", false, new String[] {"2", "x", "y"});
        assertThrows(KDBizException.class, () -> DirectDelMatchRuleHelper.buildFormulaMapperByRule(wrong));
    }

    @Test
    void mappingRuleFieldsFormulasAndPaths() {
        assertEquals("qty", FieldMapperFetchDataHelper.getRealTargetField("qty"));
        FormulaAwareMapper mapper = storedMapper();
        // Constant targets stay out of the dest fields, and the source fields list every formula
        // variable.
        assertEquals(Set.of("sou_billno", "sou_dirdelbaseqty"), mapper.getAllDestFields());
        assertEquals(Set.of("billno", "sumentry.qualifybsqty", "sumentry.qualifywareqty"), mapper.getAllSourceFields());
        assertEquals(Map.of("sou_materialtype", "bd_materialmftinfo", "sou_billid", 100L), mapper.getConstFormula());
        FieldRule formula = mapper.getRules().get("sou_dirdelbaseqty");
        assertEquals(0, dec(6).compareTo(new BigDecimal(formula.evaluate(ROW).toString())));
        // A direct-copy rule has no formula, so evaluating it throws.
        assertThrows(IllegalStateException.class, () -> mapper.getRules().get("sou_billno").evaluate(ROW));
        // No rule was stored for report to stock, so the lookup yields null.
        assertEquals(null, DirectDelMatchRuleHelper.getMatchRule("pom_mftorderreport", "pom_mftstock"));
        // a sub-entry variable gets its parent entry path
        Set<String> deps = new java.util.HashSet<>();
        // The formula text is rewritten with the parent entry path, and the full path is added to
        // deps.
        assertEquals("entryentity.subentryentity.dimension + 1", FieldMapperFetchDataHelper.fixFormulaAndAddData(
            MetadataServiceHelper.getDataEntityType("bd_manustrconfig"), "subentryentity.dimension + 1", deps));
        assertEquals(Set.of("entryentity.subentryentity.dimension"), deps);
    }
}
