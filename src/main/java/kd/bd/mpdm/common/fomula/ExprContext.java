/*
 * Evaluation state handed to each token's action: an operand stack whose top holds the result for
 * Expr.execute, a returned flag, and named parameters supplied beforehand.
 */
package kd.bd.mpdm.common.fomula;

import java.util.HashMap;
import java.util.Stack;

public class ExprContext {

    private Stack<Object> stack = new Stack<>();

    private boolean isReturned = false;

    // 预定义传入公式参数
    private HashMap<String, Object> preDefinedValues = new HashMap<>();

    public boolean isReturned() {
        return isReturned;
    }

    public void setReturned(boolean isReturned) {
        this.isReturned = isReturned;
    }

    public Stack<Object> getStack() {
        return stack;
    }

    @SuppressWarnings("unchecked")
    public <T> T pop() {
        return (T)stack.pop();
    }

    public void push(Object obj) {
        stack.push(obj);
    }

    public void addPreDefinedParam(String key, Object val) {
        preDefinedValues.put(key, val);
    }

    @SuppressWarnings("unchecked")
    public <T> T getPreDefinedParam(String key) {
        // A key never added gives null.
        return (T)preDefinedValues.get(key);
    }
}
