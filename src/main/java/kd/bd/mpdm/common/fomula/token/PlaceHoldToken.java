/*
 * Lets a whole subtree stand as one token in a node's token list: evaluation runs the wrapped node
 * and leaves whatever it pushes, and printing delegates to it. The wrapped node must be non-null
 * for both.
 */
package kd.bd.mpdm.common.fomula.token;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;
import kd.bd.mpdm.common.fomula.node.TokenNode;

/**
 * 占位，包装一个节点
 */
public class PlaceHoldToken implements IToken {

    private TokenNode node;

    public PlaceHoldToken(TokenNode node){
        this.node = node;
    }

    @Override
    public void action(ExprContext ctx) {
        this.node.action(ctx);
    }

    public TokenNode getNode() {
        return this.node;
    }

    @Override
    public TokenType getType() {
        return TokenType.PLACEHOLD;
    }

    @Override
    public String toString() {
        return this.node.toString();
    }
}
