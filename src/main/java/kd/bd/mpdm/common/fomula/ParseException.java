/*
 * Checked error for an unrecognized character in Lexer or token type in Expr.
 */
package kd.bd.mpdm.common.fomula;

public class ParseException extends Exception{

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
