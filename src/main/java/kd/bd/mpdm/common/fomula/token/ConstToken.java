/*
 * Literal token that pushes its value when evaluated: a CONST phrase without its first and last
 * characters, so 'Z' pushes Z, and a NUMBER phrase as a BigDecimal. Comma tokens and other types
 * push nothing, which TokenNode.action relies on when it counts commas to size an argument array.
 */
package kd.bd.mpdm.common.fomula.token;

import java.math.BigDecimal;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

/**
 * 常量
 */
public class ConstToken implements IToken {

    private String phrase;

    private TokenType type;

    public ConstToken(String phrase, TokenType type) {
        this.phrase = phrase;
        this.type = type;
    }

    @Override
    public void action(ExprContext ctx) {
        if (type == TokenType.CONST) {
            // The phrase must have at least two characters, or substring throws
            // StringIndexOutOfBoundsException.
            ctx.getStack().push(this.phrase.substring(1, this.phrase.length()-1));
        } else if (type == TokenType.NUMBER) {
            // Text that is not a valid number throws NumberFormatException.
            ctx.getStack().push(new BigDecimal(phrase));
        } else if (type == TokenType.COMMA) {

        }
    }

    @Override
    public TokenType getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return this.phrase;
    }
}
