/*
 * Marker for the ELSE keyword; evaluation does nothing, since IFTokenNode chooses the branch, and
 * it prints as "ELSE ".
 */
package kd.bd.mpdm.common.fomula.token;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

public class ElseToken implements IToken {
    @Override
    public void action(ExprContext ctx) {
    }

    @Override
    public TokenType getType() {
        return TokenType.ELSE;
    }

    @Override
    public String toString() {
        return "ELSE ";
    }
}
