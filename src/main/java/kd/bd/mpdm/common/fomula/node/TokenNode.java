/*
 * Binary tree node for a parsed formula, holding a list of tokens, left and right children and a
 * parent link. action evaluates in post-order: the left subtree, then the right subtree, then each
 * of its own tokens in list order, all sharing the ExprContext stack, so an operator token finds
 * its right operand on top. After evaluation, comma-separated tokens are gathered into one
 * Object[]. A node built from another node is a bracket node that only wraps and evaluates its
 * left child.
 */
package kd.bd.mpdm.common.fomula.node;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.TokenType;

/**
 * Token节点
 */
public class TokenNode {

    /**
     * 关键字节点，可能有多个
     */
    private List<IToken> tokens;

    /**
     * 左和右节点，为null表示叶子节点
     */
    private TokenNode left, right, parent;

    /**
     * ()节点
     */
    private boolean isBracketNode;

    /**
     * []节点
     */
    private boolean isMiddleBracketNode;

    public TokenNode(IToken token) {
        this.tokens = new ArrayList<>();
        this.tokens.add(token);
    }

    /**
     * In a bracket node the token list stays null, so token accessors and getParamTokens must not
     * be used on it; action and toString delegate to the wrapped child.
     */
    public TokenNode(TokenNode node){
        this.isBracketNode = true;
        this.left = node;
    }

    /**
     *  因为有的操作数内部可能有多个关键字，比如：
     *  <p>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp
     *  [#门店], [@供应商].[规格]='Z'
     *  </p>
     *  这些关键字都在同一个operand的作用范围内，所以这里要列表存储
     *  </p>
     */
    public IToken getFirst() {
        return this.tokens.get(0);
    }

    public IToken getLast() {
        return this.tokens.get(tokens.size()-1);
    }

    /**
     * 添加一个关键字，可能会有多个，都是operand范围内的。
     */
    public void addOperand(IToken token) {
        this.tokens.add(token);
    }

    /**
     * Inserts at the head, so getFirst returns this token afterwards.
     */
    public void addFirst(IToken token) {
        this.tokens.add(0, token);
    }

    /**
     * 起别名而已，没啥实际意义
     */
    public void pushOperand(IToken token) {
        this.tokens.add(0, token);
    }

    public TokenNode getLeft() {
        return left;
    }

    /**
     * Also sets the child's parent link, which getRoot follows; a null child throws
     * NullPointerException.
     */
    public void setLeft(TokenNode left) {
        left.parent = this;
        this.left = left;
    }

    public TokenNode getRight() {
        return right;
    }

    public void setRight(TokenNode right) {
        right.parent = this;
        this.right = right;
    }

    /**
     * Follows parent links up to the node that has none; a detached node returns itself.
     */
    public TokenNode getRoot() {
        TokenNode parent = this;
        while(parent.parent!=null) {
            parent = parent.parent;
        }

        return parent;
    }

    /**
     * 判断左右子节点都是满的
     */
    public boolean isFull() {
        return left!=null && right!=null;
    }

    /**
     * Fills the left slot on the first call and the right slot on the next, setting the parent
     * link either way.
     */
    public void setChild(TokenNode child) {
        child.parent = this;
        if (left==null) {
            this.left = child;
        } else {
            if (this.right==null) {
                this.right = child;
            }
        }
    }

    public void setMiddleBracketNode(boolean isMiddleBracketNode) {
        this.isMiddleBracketNode = isMiddleBracketNode;
    }

    public boolean isBracketNode() {
        return isBracketNode;
    }

    /**
     * False for bracket nodes, whose token list is null.
     */
    public boolean isSingleTokenNode() {
        return this.tokens!=null && this.tokens.size()==1;
    }

    public IToken getToken(int pos) {
        return this.tokens.get(pos);
    }

    /**
     * 解析方法的参数，返回除掉逗号分隔符的参数token
     */
    public List<IToken> getParamTokens() {
        // Keeps token order, so argument positions match those of the Object[] that action builds.
        List<IToken> paramTokens = new ArrayList<>(6);
        for (IToken token: tokens) {
            if (token.getType()==TokenType.COMMA) {
                continue;
            }
            paramTokens.add(token);
        }
        return paramTokens;
    }

    public void action(ExprContext ctx) {
        if (isBracketNode) {
            left.action(ctx);
        } else {
            if (left!=null) {
                left.action(ctx);
            }
            if (right!=null) {
                right.action(ctx);
            }

            Stack<Object> stack = ctx.getStack();
            // Assumes every non-comma token pushes exactly one value and each comma token pushes
            // none, so commaCount + 1 values on the stack belong to the argument list.
            int commaCount = 0;
            for (IToken token : tokens) {
                token.action(ctx);
                if (token.getType()==TokenType.COMMA) {
                    commaCount ++;
                }
            }

            // 取出方法参数
            if (commaCount!=0) {
                Object[] values = new Object[commaCount + 1];
                // Pops in reverse to restore source order: for a, b, c (two commas) c goes to
                // index 2, b to 1 and a to 0, and the single array {a, b, c} replaces the three
                // values on the stack.
                for (int i = commaCount; i >= 0; i--) {
                    values[i] = stack.pop();
                }
                stack.push(values);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A bracket node prints only its wrapped child inside parentheses and ignores its own
        // square-bracket flag.
        if (isBracketNode && left!=null) {
            String leftStr = left.toString();
            sb.append('(').append(leftStr).append(')');
            return sb.toString();
        }
        if (isMiddleBracketNode) {
            sb.append('[');
        }
        if (left!=null) {
            String leftStr = left.toString();
            sb.append(leftStr);
        }
        for (int i = 0; i<tokens.size(); i++) {
            IToken token = tokens.get(i);
            // Adds a space after each comma token, so arguments print as "a, b".
            if (i>0 && tokens.get(i-1).getType()==TokenType.COMMA) {
                sb.append(' ');
            }
            if (token!=null) {
                String tokenStr = token.toString();
                sb.append(tokenStr);
            }
        }
        if (right!=null) {
            String rightStr = right.toString();
            sb.append(rightStr);
        }
        if (isMiddleBracketNode) {
            sb.append(']');
        }

        return sb.toString();
    }

}
