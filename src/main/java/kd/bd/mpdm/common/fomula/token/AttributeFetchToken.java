/*
 * Chains two lookups on the shared stack: the column token pushes a predefined value, then the
 * param token pops it and, when it is a Map, pushes the named attribute. The order in action is
 * required, since ParamToken reads what ColumnToken left on top. Both parts must be set before
 * evaluation, and toString yields an empty string until they are.
 */
package kd.bd.mpdm.common.fomula.token;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

/**
 *用一个列的数据，抓取另一个列的数据的token。一般形式：[#采购组织].[ID]
 */
public class AttributeFetchToken implements IToken {

    private ColumnToken col;

    private ParamToken param;

    public ColumnToken getCol() {
        return col;
    }

    public void setCol(ColumnToken col) {
        this.col = col;
    }

    public ParamToken getParam() {
        return param;
    }

    public void setParam(ParamToken param) {
        this.param = param;
    }

    @Override
    public void action(ExprContext ctx) {
        this.col.action(ctx);
        this.param.action(ctx);
    }

    @Override
    public TokenType getType() {
        return TokenType.ATTRIBUTEFETCHER;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.col!=null && this.param!=null) {
            String colStr = col.toString();
            String paramStr = param.toString();
            sb.append(colStr).append('.').append(paramStr);
        }
        return sb.toString();
    }
}
