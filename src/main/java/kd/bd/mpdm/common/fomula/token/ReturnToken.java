/*
 * Formula token that, when run, sets the returned flag on the shared expression context and
 * reports its type as RETURN.
 */
package kd.bd.mpdm.common.fomula.token;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

/**
 * @description RETURN 控制符
 */
public class ReturnToken implements IToken {

    @Override
    public void action(ExprContext ctx) {
        ctx.setReturned(true);
    }

    @Override
    public TokenType getType() {
        return TokenType.RETURN;
    }

    @Override
    public String toString() {
        return "RETURN ";
    }
}
