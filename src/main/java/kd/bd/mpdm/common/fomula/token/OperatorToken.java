/*
 * Applies one comparison, pattern, membership or arithmetic operator to the top of the evaluation
 * stack and pushes a single result. The right operand is popped first, because TokenNode evaluates
 * the left subtree, then the right one, then its own tokens; ISNULL and ISNOTNULL pop only that
 * one value. Comparisons give a Boolean, arithmetic gives a BigDecimal, and PLUS may give a
 * String. ISNULL and ISNOTNULL are settled before the switch, which has no case for them.
 */
package kd.bd.mpdm.common.fomula.token;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bd.mpdm.common.fomula.ExprContext;
import kd.bd.mpdm.common.fomula.IToken;
import kd.bd.mpdm.common.fomula.enums.OperatorType;
import kd.bd.mpdm.common.fomula.enums.TokenType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 操作符
 */
public class OperatorToken implements IToken {

    private OperatorType type;

    private final Log log = LogFactory.getLog(OperatorToken.class);

    public OperatorToken(OperatorType type) {
        this.type = type;
    }

    @Override
    public void action(ExprContext ctx) {
        // The top of the stack is the right operand, pushed last by the right subtree.
        Object rightOperand = ctx.getStack().pop();
        Object leftOperand = null;
        if (type != OperatorType.ISNULL && type != OperatorType.ISNOTNULL) {
            leftOperand = ctx.getStack().pop();
        }
        // Preset result false; it turns true below only for ISNULL on a null value or ISNOTNULL on
        // a non-null one, and for those two operators this value is what gets pushed.
        Object compareValue = false;

        if (rightOperand == null) {
            if (this.type == OperatorType.ISNULL) {
                compareValue = true;
            }
        }
        else if (this.type == OperatorType.ISNOTNULL) {
            compareValue = true;
        }

        switch (this.type) {
            case EQUALS: {
                compareValue = this.isEquals(rightOperand, leftOperand);
                break;
            }
            case NOTEQUALS: {
                compareValue = !isEquals(rightOperand, leftOperand);
                break;
            }
            case LESS: {
                // Null sorts below every value: null < x is true, while x < null and null < null
                // are false.
                if (rightOperand == null && leftOperand == null) {
                    compareValue = false;
                    break;
                }
                if (rightOperand == null) {
                    compareValue = false;
                    break;
                }
                if (leftOperand == null) {
                    compareValue = true;
                    break;
                }
                // Numeric comparison first, as in OVER; non-numeric operands fall back to text order.
                compareValue = compareOperands(leftOperand, rightOperand) < 0;
                break;
            }
            case EQUALSLESS: {
                // null <= null is true; a null right side gives false and a null left side gives
                // true, treating null as the smallest value.
                if (rightOperand == null && leftOperand == null) {
                    compareValue = true;
                    break;
                }
                if (rightOperand == null) {
                    compareValue = false;
                    break;
                }
                if (leftOperand == null) {
                    compareValue = true;
                    break;
                }
                compareValue = compareOperands(leftOperand, rightOperand) <= 0;
                break;
            }
            case OVER: {
                // Mirror of LESS: x > null is true, while null > x and null > null are false.
                if (rightOperand == null && leftOperand == null) {
                    compareValue = false;
                    break;
                }
                if (rightOperand == null) {
                    compareValue = true;
                    break;
                }
                if (leftOperand == null) {
                    compareValue = false;
                    break;
                }
                // Both sides are parsed as numbers; if either fails, the error is logged and text
                // order is used, so "10" > "9" is true numerically and "b" > "a" is true by text.
                BigDecimal left, right;
                try {
                    left = new BigDecimal(leftOperand.toString());
                    right = new BigDecimal(rightOperand.toString());
                } catch (NumberFormatException e) {
                    this.log.error("mmc-mrprunner:failed to parse digit", e);
                    compareValue = leftOperand.toString().compareTo(rightOperand.toString()) > 0;
                    break;
                }
                compareValue = left.compareTo(right) > 0;
                break;
            }
            case EQUALSOVER: {
                // null >= null is true; a null right side gives true and a null left side gives
                // false.
                if (rightOperand == null && leftOperand == null) {
                    compareValue = true;
                    break;
                }
                if (rightOperand == null) {
                    compareValue = true;
                    break;
                }
                if (leftOperand == null) {
                    compareValue = false;
                    break;
                }
                // Numeric comparison first, as in OVER; non-numeric operands fall back to text order.
                compareValue = compareOperands(leftOperand, rightOperand) >= 0;
                break;
            }
            case IN: {
                // IN searches for the left value in the right operand, which must be an array such
                // as the Object[] that TokenNode builds from comma-separated values.
                compareValue = in(rightOperand, leftOperand);
                break;
            }
            case NOTIN: {
                compareValue = !in(rightOperand, leftOperand);
                break;
            }
            case LIKE: {
                // LIKE matches the left text against the right pattern.
                compareValue = like(rightOperand, leftOperand);
                break;
            }
            case NOTLIKE: {
                compareValue = !like(rightOperand, leftOperand);
                break;
            }
            case PLUS: {
                // Function arguments arrive as arrays, and only their first element is added.
                if (leftOperand!=null && leftOperand.getClass().isArray()) {
                    leftOperand = Array.get(leftOperand, 0);
                }
                if (rightOperand!=null && rightOperand.getClass().isArray()) {
                    rightOperand = Array.get(rightOperand, 0);
                }

                // Numeric addition when either side is a BigDecimal, with null counted as 0, so 2
                // + null gives 2. If the other side is not numeric text, the two are joined as
                // strings instead, so 2 + "a" gives "2a".
                if (leftOperand instanceof BigDecimal || rightOperand instanceof BigDecimal) {
                    // In this branch the right side is the BigDecimal, so the cast always holds.
                    if (!(leftOperand instanceof BigDecimal)) {
                        try {
                            compareValue = (new BigDecimal(leftOperand == null ? "0":leftOperand.toString())).add((BigDecimal) rightOperand);
                        } catch (NumberFormatException e) {
                            this.log.error("数据转换异常",e);
                            compareValue = String.valueOf(leftOperand) + String.valueOf(rightOperand);
                        }
                    } else {
                        try {
                            compareValue = ((BigDecimal) leftOperand).add(new BigDecimal(rightOperand == null ? "0" : rightOperand.toString()));
                        } catch (NumberFormatException e) {
                            compareValue = String.valueOf(leftOperand) + String.valueOf(rightOperand);
                        }
                    }
                } else {
                    // When neither side is numeric, the result is string concatenation, and a null
                    // side contributes the text "null".
                    compareValue = String.valueOf(leftOperand) +  String.valueOf(rightOperand);
                }
                break;
            }
            case MINUS: {
                // Subtraction is computed as left plus negated right; operands go through
                // getBigDecimal, so null counts as 0 and non-numeric text throws
                // NumberFormatException.
                compareValue = getBigDecimal(leftOperand).add(getBigDecimal(rightOperand).negate());
                break;
            }
            case MULTIPLE: {
                BigDecimal leftValue = getBigDecimal(leftOperand);
                compareValue = getBigDecimal(rightOperand).multiply(leftValue);
                break;
            }
            case DIVIDE: {
                BigDecimal rightBigDecimal = getBigDecimal(rightOperand);
                // The quotient keeps 10 decimal places and rounds away from zero, so 1 / 3 gives
                // 0.3333333334; a zero divisor throws ArithmeticException.
                compareValue = getBigDecimal(leftOperand).divide(rightBigDecimal, 10, RoundingMode.UP);
                break;
            }
            case REMAINDER: {
                // Both operands are truncated to int before the remainder, so 7.9 % 3 becomes 7 %
                // 3 = 1; a right side between -1 and 1 truncates to 0 and throws
                // ArithmeticException.
                int left = getBigDecimal(leftOperand).intValue();
                int right = getBigDecimal(rightOperand).intValue();
                compareValue = new BigDecimal(left % right);
                break;
            }
        }
        ctx.getStack().push(compareValue);
    }

    /**
     * Null equals only null. Booleans become 1 or 0 and both sides are compared by toString, so
     * true equals the number 1 and the text "1", while BigDecimal 1.0 and 1 are unequal.
     */
    private boolean isEquals(Object rightOperand, Object leftOperand) {
        boolean compareValue;
        if (rightOperand == null && leftOperand == null) {
            compareValue = true;
        }
        else if (rightOperand == null || leftOperand == null) {
            compareValue = false;
        } else {
            if (rightOperand instanceof Boolean) {
                if ((Boolean)rightOperand) {
                    rightOperand = 1;
                } else {
                    rightOperand = 0;
                }
            }
            if (leftOperand instanceof Boolean) {
                if ((Boolean)leftOperand) {
                    leftOperand = 1;
                } else {
                    leftOperand = 0;
                }
            }

            compareValue = rightOperand.toString().equals(leftOperand.toString());
        }
        return compareValue;
    }

    /**
     * Scans the array elements with equals on the left value, so types must match: BigDecimal 1
     * does not match the string "1". A null left value never matches, and a right operand that is
     * not an array makes Array.getLength throw IllegalArgumentException.
     */
    private boolean in(Object rightOperand, Object leftOperand) {
        boolean compareValue = false;
        int len = Array.getLength(rightOperand);
        for (int i = 0; i<len; i++) {
            Object operand = Array.get(rightOperand, i);
            if (leftOperand != null && leftOperand.equals(operand)) {
                compareValue = true;
                break;
            }
        }
        return compareValue;
    }

    /**
     * Both operands must be String or null, or the casts throw ClassCastException; null matches
     * only null.
     */
    private boolean like(Object rightOperand, Object leftOperand) {
        boolean compareValue;
        String content = (String)leftOperand;
        String value = (String)rightOperand;

        if (value == null && content == null) {
            compareValue = true;
        }
        else if (value == null || content == null) {
            compareValue = false;
        }
        else {
            // 匹配时去掉通配符%
            if (value.length() > 1 && value.startsWith("%") && value.endsWith("%")) {
                // A pattern with % at both ends means contains, so "%AB%" matches "xABy"; the
                // length check keeps a lone "%" out of this case, and it then falls to the
                // leading-% case, where endsWith("") matches any text.
                compareValue = content.contains(value.substring(1, value.length() - 1));
            } else if (value.startsWith("%")) {
                // With a leading % only, the match is on the suffix, so "%AB" matches "xAB".
                compareValue
                        = content.endsWith(value.substring(1));
            } else if (value.endsWith("%")) {
                // With a trailing % only, the match is on the prefix; without any %, the whole
                // text must equal the pattern.
                compareValue
                        = content.startsWith(value.substring(0, value.length() - 1));
            } else {
                compareValue
                        = content.equals(value);
            }
        }
        return compareValue;
    }

    /**
     * "10" against "9" compares by value as 10 > 9, and "2.0" equals "2"; "10a" against "9" falls
     * back to text order, where "10a" sorts before "9".
     */
    private int compareOperands(Object leftOperand, Object rightOperand) {
        try {
            return new BigDecimal(leftOperand.toString()).compareTo(new BigDecimal(rightOperand.toString()));
        } catch (NumberFormatException e) {
            return leftOperand.toString().compareTo(rightOperand.toString());
        }
    }

    /**
     * Numeric view of an operand: null is 0, an array contributes its first element, and any other
     * value is parsed from toString, throwing NumberFormatException when it is not numeric.
     */
    private BigDecimal getBigDecimal(Object operand){
        if (operand==null){
            return new BigDecimal("0");
        }

        if (operand.getClass().isArray()){
            Object first = Array.get(operand, 0);
            return new BigDecimal(first.toString());
        } else {
            return new BigDecimal(operand.toString());
        }
    }

    public OperatorType getOperatorType() {
        return this.type;
    }

    @Override
    public TokenType getType() {
        return TokenType.OPERATOR;
    }

    @Override
    public String toString() {
        // Each symbol is padded with spaces so TokenNode can join operands directly, printing a,
        // EQUALS, b as "a = b".
        switch (this.type) {
            case EQUALS : {
                return " = ";
            }
            case NOTEQUALS : {
                return " <> ";
            }
            case LESS : {
                return " < ";
            }
            case EQUALSLESS : {
                return " <= ";
            }
            case OVER : {
                return " > ";
            }
            case EQUALSOVER : {
                return " >= ";
            }
            case IN : {
                return " IN ";
            }
            case NOTIN: {
                return " NOT IN ";
            }
            case LIKE : {
                return " LIKE ";
            }
            case NOTLIKE: {
                return " NOT LIKE ";
            }
            case PLUS: {
                return " + ";
            }
            case MINUS: {
                return " - ";
            }
            case MULTIPLE: {
                return " * ";
            }
            case DIVIDE: {
                return " / ";
            }
            case REMAINDER: {
                return " % ";
            }
            case BETWEEN: {
                return " BETWEEN ";
            }
            case NOTBETWEEN: {
                return " NOT BETWEEN ";
            }
            case ISNULL: {
                return " IS NULL";
            }
            case ISNOTNULL: {
                return " IS NOT NULL";
            }
            default: {
                return " __UNRESOLVED_OPERATOR_TYPE__";
            }
        }
    }
}
