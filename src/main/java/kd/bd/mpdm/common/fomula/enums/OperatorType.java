/*
 * Operators that OperatorToken evaluates and prints; ISNULL and ISNOTNULL pop one operand from the
 * evaluation stack, and every other constant pops two.
 */
package kd.bd.mpdm.common.fomula.enums;

public enum OperatorType {
    BETWEEN,
    NOTBETWEEN,
    IN,
    NOTIN,
    LIKE,
    NOTLIKE,
    // =
    EQUALS,
    // <>
    NOTEQUALS,
    // >
    OVER,
    // <
    LESS,
    // >=
    EQUALSOVER,
    // <=
    EQUALSLESS,
    // +
    PLUS,
    // -
    MINUS,
    // *
    MULTIPLE,
    // /
    DIVIDE,
    // %
    REMAINDER,
    //IS NULL
    ISNULL,
    //IS NOT NULL
    ISNOTNULL
}
