/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.entity.botp;

/** Bean read from JSON, e.g. {"expression":"sumentry.qty * 2"}. */
public class CRCondition {
    private String expression;

    public String getExpression() { return expression; }
    public void setExpression(String expression) { this.expression = expression; }
}
