/*
 * Evaluates an IF node: the condition subtree runs first and leaves a value on the shared stack,
 * which is popped to pick the left or the right child. The condition must be set through
 * setLogicNode before action is called. toString prints the IF token, the condition, the true
 * branch and any ELSE branch.
 */
package kd.bd.mpdm.common.fomula.node;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;

/**
 * if逻辑连接节点，left为true的分支，right为false的分支。
 */
public class IFTokenNode extends TokenNode  {

    private TokenNode logicNode;

    public IFTokenNode(IToken token) {
        super(token);
    }

    @Override
    public void action(ExprContext ctx) {
        logicNode.action(ctx);
        // The condition must leave a Boolean or null on top of the stack; any other type throws
        // ClassCastException.
        Boolean bool = (Boolean) ctx.getStack().pop();
        // A null condition result takes the else branch, the same as false.
        if (bool!=null && bool) {
            getLeft().action(ctx);
        } else {
            getRight().action(ctx);
        }
    }

    public void setLogicNode(TokenNode logicNode) {
        this.logicNode = logicNode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFirst());
        sb.append(' ').append(logicNode == null ? "( )" : logicNode.toString()).append(' ');
        if (getLeft()!=null) {
            sb.append(getLeft());
        }
        if (getRight()!=null) {
            sb.append(" ELSE ").append(getRight());
        }

        return sb.toString();
    }
}
