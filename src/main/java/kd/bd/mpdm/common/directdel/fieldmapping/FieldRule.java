/*
 * Describes one field mapping: a target field filled either directly from a source field path
 * (DIRECT) or from a formula over declared dependency fields (FORMULA). Both constructors
 * normalise the target name through getRealTargetField. They also run the source path or the
 * formula through fixFormulaAndAddData with the entity metadata, so the stored strings are the
 * helper's output, not the raw input. FormulaAwareMapper reads the type, source field, formula and
 * dependencies to query and map rows, and evaluate runs a formula rule against a given context.
 */
package kd.bd.mpdm.common.directdel.fieldmapping;

import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.directdel.helper.FieldMapperFetchDataHelper;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;

/**
 * @Description  å­—æ®µæ˜ å°„è§„åˆ™
 *
 */
public class FieldRule {

    /**
     * No constructor here creates CONST rules; constant values are held in FormulaAwareMapper's
     * constant map instead.
     */
    public enum RuleType {
        DIRECT,     // ç›´æ¥æ˜ å°„
        FORMULA,    // å…¬å¼æ˜ å°„
        CONST    // å›ºå®šå€¼
    }

    private final String targetField;  // ç›®æ ‡å­—æ®µ
    private final RuleType type;
    private String sourceField;        // æºå­—æ®µï¼ˆDIRECTç”¨ï¼‰
    private String formula;            // Excel-like å…¬å¼ï¼ˆFORMULAç”¨ï¼‰  è¿™é‡Œæ˜¯ æ•°æ®æ¨¡å‹ç›®æ ‡å­—æ®µæ˜ å°„å…¬å¼
    /**
     * Stays null for DIRECT rules; FormulaAwareMapper adds this set to the queried fields for
     * every non-DIRECT rule.
     */
    private Set<String> dependencies;

    /**
     * Only consulted by the helper at construction, so setting it later does not rewrite
     * sourceField or formula.
     */
    private MainEntityType meta;

    public MainEntityType getMeta() {
        return meta;
    }

    public void setMeta(MainEntityType meta) {
        this.meta = meta;
    }

    // Direct field mapping
    public FieldRule(String targetField, String sourceField, MainEntityType meta) {
        this.meta = meta;
        this.targetField = FieldMapperFetchDataHelper.getRealTargetField(targetField);
        this.type = RuleType.DIRECT;
        // DIRECT rules give the helper null dependencies; the returned path is the key applyRules
        // reads from each fetched row.
        this.sourceField = FieldMapperFetchDataHelper.fixFormulaAndAddData(meta, sourceField, null);
    }

    // Excel-like å…¬å¼æ„é€ 
    public FieldRule(String targetField, String formula, Set<String> dependencies, MainEntityType meta) {
        this.meta = meta;
        this.targetField = FieldMapperFetchDataHelper.getRealTargetField(targetField);
        this.type = RuleType.FORMULA;
        // The same dependency set object given to the helper is stored on the next line.
        this.formula = FieldMapperFetchDataHelper.fixFormulaAndAddData(meta, formula, dependencies);
        this.dependencies = dependencies;
    }

    // ä½¿ç”¨ Excel-like å…¬å¼å¼•æ“æ‰§è¡Œ
    public Object evaluate(Map<String, Object> context) {
        // Guards against DIRECT rules, whose formula is null.
        if (this.type != RuleType.FORMULA) {
            throw new IllegalStateException("Only formula rules can be evaluated");
        }
        try {
            return FormulaEngine.execExcelFormula(this.formula, context);
        } catch (Exception e) {
            // Any engine failure becomes a KDBizException carrying the formula text; the original
            // exception appears only as text in the message.
            throw new KDBizException("Formula evaluation failed: " + this.formula + "params" + e);
        }
    }

    public String getTargetField() {
        return targetField;
    }

    public RuleType getType() {
        return type;
    }

    public String getSourceField() {
        return sourceField;
    }

    public String getFormula() {
        return formula;
    }

    public Set<String> getDependencies() {
        return dependencies;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public void setDependencies(Set<String> dependencies) {
        this.dependencies = dependencies;
    }
}
