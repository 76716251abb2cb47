/*
 * Reads one attribute from a row map: evaluation pops the top value from the context and, if it is
 * a Map, pushes the entry whose key is the parameter name without its first character, or null
 * when that key is absent. A non-Map value is consumed and nothing is pushed. isReverse only adds
 * a leading '-' to the printed name.
 */
package kd.bd.mpdm.common.fomula.token;

import java.util.Map;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

public class ParamToken implements IToken {

    private String paramName;

    private boolean isReverse;

    public ParamToken(String paramName, boolean isReverse){
        this.paramName = paramName;
        this.isReverse = isReverse;
    }

    @Override
    public void action(ExprContext ctx) {
        String attrName = this.paramName.substring(1);
        Object row = ctx.pop();
        if (row instanceof Map) {
            Object val = ((Map)row).get(attrName);
            if (val==null) {
                val = ((Map)row).get(attrName);
            }
            ctx.push(val);
        }
    }

    @Override
    public TokenType getType() {
        return TokenType.FILTERPARAM;
    }

    @Override
    public String toString() {
        return (this.isReverse ? "-":"") + this.paramName;
    }
}
