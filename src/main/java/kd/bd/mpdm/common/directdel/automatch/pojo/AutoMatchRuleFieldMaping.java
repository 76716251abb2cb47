/*
 * Decides whether one source row and one target row agree on a single mapped field pair.
 * isMatch4Relation reads each side's value through getUpdateInvBalValue, which can swap the value
 * for 0L depending on the row's requirement type and match flags. Equal values match; unequal
 * values fall back to the optional expression. The three field-kind flags start false and are set
 * through their setters after construction.
 */
package kd.bd.mpdm.common.directdel.automatch.pojo;

import java.util.Map;
import java.util.Objects;

import kd.bd.mpdm.common.fomula.Expr;
import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.ParseException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AutoMatchRuleFieldMaping {

    Log log = LogFactory.getLog(AutoMatchRuleFieldMaping.class);
    String souBillField;
    String tarBillField;

    Expr expr = null;
    boolean isWBSField = false;
    boolean isTracknumberField = false;
    boolean isProjectField = false;


    /**
     * A null or empty expression leaves expr null. A parse failure is only logged, so the mapping
     * then acts as plain equality.
     */
    public AutoMatchRuleFieldMaping(String souBillField, String tarBillField, String exprStr) {
        this.souBillField = souBillField;
        this.tarBillField = tarBillField;
        if (exprStr != null && !exprStr.isEmpty()) {
            try {
                expr = new Expr(exprStr);
            } catch (ParseException e) {
                log.error(e);
            }
        }
    }

    /**
     * Unequal values with no expression give false. With an expression, a truthy result marks a
     * mismatch and any other result keeps the match. For example, source 5 and target 7 with an
     * expression yielding "0" still match.
     */
    public boolean isMatch4Relation(Map<String, Object> souBillData, Map<String, Object> tarBillData) {
        Object souValue = getUpdateInvBalValue(souBillData, souBillField);
        Object tarValue = getUpdateInvBalValue(tarBillData, tarBillField);

        boolean isMatch = true;
        if (!Objects.equals(souValue, tarValue)) {
            if (expr == null) {
                isMatch = false;
            } else {
                ExprContext exprCtx = new ExprContext();
                exprCtx.addPreDefinedParam("consigneeData", tarBillData);
                exprCtx.addPreDefinedParam("shipperData", souBillData);
                Object result = expr.execute(exprCtx);
                if (isTrue(result)) {
                    isMatch = false;
                }
            }
        }
        return isMatch;
    }

    /**
     * REQUIRETYPE_ID_VALUE must be a non-null Long; zero returns the raw value. Otherwise a
     * flagged field whose INV_IS_*_MATCH flag is false yields 0L. The matching flag must be a
     * present Boolean, or unboxing throws.
     */
    private Object getUpdateInvBalValue(Map<String, Object> billData, String billField) {
        Long requiretype_id_value = (Long) billData.get("REQUIRETYPE_ID_VALUE");
        Object originalValue = billData.get(billField);
        if (requiretype_id_value.compareTo(0L) == 0) {//存货
            return originalValue;
        }
        if (isWBSField && !(boolean) billData.get("INV_IS_WBS_MATCH")) {
            return 0L;
        }

        if (isTracknumberField && !(boolean) billData.get("INV_IS_TRACK_MATCH")) {
            return 0L;
        }

        if (isProjectField && !(boolean) billData.get("INV_IS_PROJECT_MATCH")) {
            return 0L;
        }
        return originalValue;
    }

    public void setWBSField(boolean WBSField) {
        isWBSField = WBSField;
    }

    public void setTracknumberField(boolean tracknumberField) {
        isTracknumberField = tracknumberField;
    }

    public void setProjectField(boolean projectField) {
        isProjectField = projectField;
    }

    /**
     * Null is false and a Boolean is returned as is. Any other value is false only when its string
     * form is "false" in any case, or exactly "0"; for example 0.0 prints "0.0" and counts as
     * true.
     */
    public static boolean isTrue(Object val) {
        if (val == null) {
            return false;
        }

        if (val instanceof Boolean) {
            return (boolean) val;
        }

        String literal = String.valueOf(val);
        return !("false".equalsIgnoreCase(literal) || "0".equals(literal));
    }

}
