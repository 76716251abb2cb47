/*
 * Shared switches and prefixes: '@' marks a column word and '#' a parameter word for Lexer and
 * Expr.
 */
package kd.bd.mpdm.common.fomula;

public class FormulaConstants {

    public static final boolean VERBOSE_EXPR_EXECUTION = false;
    public static final boolean VERBOSE_EXPR_PARSING = false;
    public static final boolean VERBOSE_LEXER_PARSING = false;
    public static final String PREFIX_COLUMN = "@";
    public static final String PREFIX_PARAM = "#";
}
