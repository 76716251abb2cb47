/*
 * Token contract: a type tag for the parser and an evaluation step against ExprContext.
 */
package kd.bd.mpdm.common.fomula;

import kd.bd.mpdm.common.fomula.enums.TokenType;

public interface IToken {

    void action(ExprContext ctx);

    TokenType getType();
}
