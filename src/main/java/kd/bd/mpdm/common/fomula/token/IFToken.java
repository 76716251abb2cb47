/*
 * Marker token for IF: its action is empty because IFTokenNode evaluates the condition and
 * branches, so this token only supplies the IF type and the text that IFTokenNode.toString prints.
 */
package kd.bd.mpdm.common.fomula.token;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

public class IFToken implements IToken {

    private boolean isMatched = false;

    @Override
    public void action(ExprContext ctx) {

    }

    @Override
    public TokenType getType() {
        return TokenType.IF;
    }

    public boolean isMatched() {
        return this.isMatched;
    }

    @Override
    public String toString() {
        return "IF";
    }
}
