/*
 * Holds the field rules for one mapping, keyed by target field, plus a map of constant target
 * values, and converts raw source rows into target-keyed maps. Callers add rules with addRule and
 * addConstRule and call getAllSourceFields to learn what to query. They then pass the fetched rows
 * to applyRules. sourBill is only stored and returned, never used in mapping.
 */
package kd.bd.mpdm.common.directdel.fieldmapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.FormulaEngine;

/**
 * @Description åˆ—æ˜ å°„ç®¡ç†å™¨
 *
 */
public class FormulaAwareMapper {
    /**
     * Insertion-ordered and keyed by target field, so a second rule for the same target replaces
     * the first but keeps its original position.
     */
    private final Map<String, FieldRule> rules = new LinkedHashMap<>();

    public Map<String, FieldRule> getRules() {
        return rules;
    }

    public Object getSourBill() {
        return sourBill;
    }

    public void setSourBill(String sourBill) {
        this.sourBill = sourBill;
    }

    public Map<String, Object> getConstFormula() {
        return constFormula;
    }

    public void setConstFormula(Map<String, Object> constFormula) {
        this.constFormula = constFormula;
    }

    private String sourBill;

    public FormulaAwareMapper(String sourBill) {
        this.sourBill = sourBill;
    }

    /**
     * Applied after the field rules, so a constant overrides a rule that has the same target
     * field.
     */
    private Map<String,Object> constFormula = new LinkedHashMap<>();
    public  FormulaAwareMapper(){
    }

    // æ·»åŠ æ˜ å°„è§„åˆ™
    public void addRule(FieldRule rule) {
        rules.put(rule.getTargetField(), rule);
    }

    public void addConstRule(String targetField, Object res) {
        constFormula.put(targetField,res);
    }

    // åº”ç”¨è§„åˆ™ç”Ÿæˆæ˜ å°„åçš„æ•°æ®
    public void applyRules(List<Map<String, Object>> target,List<Map<String, Object>> sourceDatas) {
        // Builds a fresh context per source row; an empty source list adds nothing to target.
        for (Map<String, Object> sourceData : sourceDatas) {

            Map<String, Object> context = new HashMap<>(16);

            for (FieldRule rule : rules.values()) {
                if (rule.getType() == FieldRule.RuleType.DIRECT) {
                    // A source field missing from the row yields null for the target.
                    Object value = sourceData.get(rule.getSourceField());
                    context.put(rule.getTargetField(), value);
                } else if (rule.getType() == FieldRule.RuleType.FORMULA) {
                    String formula = rule.getFormula();
                    // Evaluated against the raw source row, not the context built so far. Engine
                    // exceptions propagate unwrapped here because FieldRule.evaluate is not used.
                    Object res = FormulaEngine.execExcelFormula(formula, sourceData);
                    context.put(rule.getTargetField(), res);
                }
            }
            //å¤„ç†å¸¸é‡æ›¿æ¢
            for (Map.Entry<String, Object> objectEntry : constFormula.entrySet()) {
                // For example, a rule mapping qty plus a constant qty=0 leaves qty as 0 in every
                // row.
                context.put(objectEntry.getKey(), objectEntry.getValue());
            }
            target.add(context);
        }
    }

    // è·å–æ‰€æœ‰éœ€è¦æŸ¥è¯¢çš„æºå­—æ®µ
    public Set<String> getAllSourceFields() {
        // The HashSet removes duplicates: a DIRECT rule on a and a formula depending on a and b
        // give {a, b}.
        Set<String> fields = new HashSet<>(16);
        for (FieldRule rule : rules.values()) {
            if (rule.getType() == FieldRule.RuleType.DIRECT) {
                fields.add(rule.getSourceField());
            } else {
                fields.addAll(rule.getDependencies());
            }
        }
        return fields;
    }

    /**
     * Only rule targets are returned; targets set by constants are not included.
     */
    public Set<String> getAllDestFields() {
        Set<String> fields = new HashSet<>(16);
        for (FieldRule rule : rules.values()) {
            fields.add(rule.getTargetField());
        }
        return fields;
    }
}
