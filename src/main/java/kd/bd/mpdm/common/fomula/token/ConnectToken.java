/*
 * Combines the two values on top of the evaluation stack with AND or OR and pushes the result.
 * Boolean operands are combined logically; otherwise both are treated as Integer lists and
 * intersected or united. The list helpers reuse and modify their input lists, so callers must pass
 * mutable lists they no longer need.
 */
package kd.bd.mpdm.common.fomula.token;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.ConnectType;
import kd.bd.mpdm.common.fomula.enums.TokenType;

/**
 * 多行数据操作的逻辑连接，并集 交集
 */
public class ConnectToken implements IToken {

    private ConnectType type;

    public ConnectToken(ConnectType type) {
        this.type = type;
    }

    @Override
    public void action(ExprContext ctx) {
        // The first pop is the most recently pushed value; both orders give the same truth value
        // or the same set of elements.
        Object left = ctx.getStack().pop();
        Object right = ctx.getStack().pop();

        // Only the top value decides the branch; the other value must be of the same kind or its
        // cast throws ClassCastException.
        if (left instanceof Boolean) {
            switch (this.type) {
                case AND: {
                    ctx.getStack().push((Boolean) left && (Boolean)right);
                    break;
                }
                case OR: {
                    ctx.getStack().push((Boolean) left || (Boolean)right);
                    break;
                }
            }
        } else {
            switch (this.type) {
                case AND: {
                    ctx.getStack().push(and((List) left, (List) right));
                    break;
                }
                case OR: {
                    ctx.getStack().push(or((List) left, (List) right));
                    break;
                }
            }
        }
    }

    public ConnectType getConnectType() {
        return this.type;
    }

    @Override
    public TokenType getType() {
        return TokenType.CONNECT;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case OR: {
               return " OR ";
            }
            case AND: {
                return " AND ";
            }
        }
        return "";
    }

    /**
     * 交集
     */
    private static List<Integer> and(List<Integer> src0, List<Integer> src1){
        // A null side imposes no limit, so the other list is returned unchanged.
        if (src0==null) {
            return src1;
        }
        if (src1 == null) {
            return src0;
        }
        // With equal sizes src1 becomes max and src0 is filtered. Example: [1,2,3] and [2,3,4,5]
        // filters the shorter list in place to [2,3], which is returned.
        List<Integer> max = src0.size() > src1.size() ? src0 : src1;
        List<Integer> min = src0.size() > src1.size() ? src1 : src0;

        Set<Integer> set = new HashSet<>(max);
        min.removeIf(item -> !set.contains(item));
        return min;
    }

    /**
     * 并集
     */
    private static List<Integer> or(List<Integer> src0, List<Integer> src1){
        // A null list means no restriction, so the union has no restriction either.
        if (src0 == null || src1 == null) {
            return null;
        }
        // Elements of the shorter list that are missing from the longer one are appended to it in
        // their order: [1,2] or [2,3,4] gives [2,3,4,1], and the longer list itself is returned.
        List<Integer> max = src0.size() > src1.size() ? src0 : src1;
        List<Integer> min = src0.size() > src1.size() ? src1 : src0;

        Set<Integer> set = new HashSet<>(max);
        Iterator<Integer> iter = min.iterator();
        while (iter.hasNext()) {
            Integer item = iter.next();
            if (!set.contains(item)) {
                max.add(item);
            }
        }
        return max;
    }
}
