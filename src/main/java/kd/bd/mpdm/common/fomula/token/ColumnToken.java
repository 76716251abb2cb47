/*
 * Pushes the predefined context value named by colName without its first character, so a name of
 * "#A" looks up "A". isReverse affects only the printed form, where it adds a leading '-';
 * evaluation ignores it.
 */
package kd.bd.mpdm.common.fomula.token;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

/**
 * 字段
 */
public class ColumnToken implements IToken {

    private String colName;

    private boolean isReverse;

    public ColumnToken(String colName, boolean isReverse) {
        this.colName = colName;
        this.isReverse = isReverse;
    }

    @Override
    public void action(ExprContext ctx) {
        ctx.getStack().push(ctx.getPreDefinedParam(this.colName.substring(1)));
    }

    @Override
    public TokenType getType() {
        return TokenType.COLUMN;
    }

    @Override
    public String toString() {
        return (isReverse ? "-":"") + this.colName;
    }
}
