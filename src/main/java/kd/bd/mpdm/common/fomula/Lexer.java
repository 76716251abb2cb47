/*
 * Splits a formula string into IToken objects in one left-to-right pass, with pos as the cursor
 * shared by parse and its two readers. parse dispatches on the character at pos: operators,
 * brackets and separators are consumed directly, words are read by nextToken and quoted text by
 * nextPhrase. Column ('@') and parameter ('#') words are kept in local state and reach the list
 * only through an AttributeFetchToken created at '.#'. The list parse returns is the one getTokens
 * exposes.
 */
package kd.bd.mpdm.common.fomula;

import java.util.ArrayList;
import java.util.List;

import kd.bd.mpdm.common.fomula.enums.ConnectType;
import kd.bd.mpdm.common.fomula.enums.OperatorType;
import kd.bd.mpdm.common.fomula.enums.TokenType;
import kd.bd.mpdm.common.fomula.token.AttributeFetchToken;
import kd.bd.mpdm.common.fomula.token.ColumnToken;
import kd.bd.mpdm.common.fomula.token.ConnectToken;
import kd.bd.mpdm.common.fomula.token.ConstToken;
import kd.bd.mpdm.common.fomula.token.ElseToken;
import kd.bd.mpdm.common.fomula.token.IFToken;
import kd.bd.mpdm.common.fomula.token.OperatorToken;
import kd.bd.mpdm.common.fomula.token.ParamToken;
import kd.bd.mpdm.common.fomula.token.ReturnToken;

public class Lexer {

    private char[] chars;
    private int pos;
    /**
     * parse resets pos but appends to this same list.
     */
    private List<IToken> tokens = new ArrayList<IToken>();

    public Lexer(String exprStr) {
        chars = exprStr.toCharArray();
    }

    /**
     * Reads one word from pos, skipping leading spaces and line breaks. It stops at whitespace
     * with pos past it, before an operator, bracket, ';' or ',' with pos moved back so parse reads
     * that char next, before '.#', or at the end of input. Other dots stay in the word, so '12.5)'
     * yields '12.5' with pos on ')'.
     */
    private String nextToken() {

        boolean isTokenFound = false;
        int wordStart = -1;

        while (true) {
            // At the end of input the word read so far is returned.
            if (pos == chars.length)
                return new String(chars, wordStart, pos - wordStart);

            char c = chars[pos++];

            switch (c) {
                case ' ':
                case '\r':
                case '\n':
                    if (isTokenFound)
                        return new String(chars, wordStart, pos - wordStart - 1);
                    break;

                case '.':
                    // 属性获取符".#"特殊情况
                    if (chars[pos] == '#') {
                        pos--;
                        if (isTokenFound)
                            return new String(chars, wordStart, pos - wordStart);
                    }
                    break;

                case '+':
                case '-':
                case '*':
                case '/':
                case '%':
                case '(':
                case ')':
                case ';':
                case ',':
                case '[':
                case ']':
                case '<':
                case '>':
                case '=':
                    pos--;
                    if (isTokenFound)
                        return new String(chars, wordStart, pos - wordStart);
                    break;

                default:
                    // Any other character starts or continues the word, '@' and '#' included, so
                    // prefixes stay in the returned text.
                    if (!isTokenFound) {
                        wordStart = pos - 1;
                        isTokenFound = true;
                    }
                    break;
            }
        }
    }

    /**
     * Reads from the quote at pos to the next quote of either kind and returns the text with both
     * quotes, so a single-quoted string can be closed by a double quote.
     */
    private String nextPhrase() {

        boolean isTokenFound = false;
        int wordStart = -1;

        while (true) {
            switch (chars[pos++]) {
                case '\"':
                case '\'':

                    if (!isTokenFound) {
                        isTokenFound = true;
                        wordStart = pos - 1;
                    } else {
                        return new String(chars, wordStart, pos - wordStart);
                    }
                    break;
            }
        }
    }

    public List<IToken> parse() throws ParseException {
        // col and param keep the most recent column and parameter read; current is the latest
        // attribute fetch, which every later '#' word is attached to.
        ColumnToken col = null;
        ParamToken param = null;
        AttributeFetchToken current = null;
        pos = 0;

        // Only a space is skipped between tokens; a tab or line break here falls to the default
        // case and throws, though nextToken accepts them while scanning.
        while (pos < chars.length) {
            char c = chars[pos];

            switch (c) {
                case ' ':
                    pos++;
                    break;

                case '+':
                    pos++;
                    tokens.add(new OperatorToken(OperatorType.PLUS));
                    break;

                case '-':
                    pos++;
                    // 前一个Token为运算符或无Token时,'-'为负号
                    if ((tokens.size() > 0 && tokens.get(tokens.size() - 1).getType() == TokenType.OPERATOR)
                        || tokens.isEmpty()) {
                        // A word cannot start at a bracket, so "-(" is read as "-1*(".
                        if (pos < chars.length && chars[pos] == '(') {
                            tokens.add(new ConstToken("-1", TokenType.NUMBER));
                            tokens.add(new OperatorToken(OperatorType.MULTIPLE));
                            break;
                        }
                        // Example: in '3*-2' the previous token is '*', so this reads '2' and adds
                        // the NUMBER '-2'. After '(' or ',' the previous token is no operator, so
                        // '-' there becomes MINUS.
                        String word = nextToken();
                        if (word.startsWith(FormulaConstants.PREFIX_COLUMN)) {
                            // A negated column or parameter is only stored, with its negative
                            // flag; no token is added for it.
                            col = new ColumnToken(word, true);
                        } else if (word.startsWith(FormulaConstants.PREFIX_PARAM)) {
                            param = new ParamToken(word, true);
                        } else {
                            tokens.add(new ConstToken("-" + word, TokenType.NUMBER));
                        }
                    } else {
                        tokens.add(new OperatorToken(OperatorType.MINUS));
                    }
                    break;

                case '*':
                    pos++;
                    tokens.add(new OperatorToken(OperatorType.MULTIPLE));
                    break;

                case '/':
                    pos++;
                    tokens.add(new OperatorToken(OperatorType.DIVIDE));
                    break;

                case '%':
                    pos++;
                    tokens.add(new OperatorToken(OperatorType.REMAINDER));
                    break;

                case '<':
                    pos++;
                    // '<=' and '<>' consume two chars; otherwise pos is left on the following
                    // char.
                    if (chars[pos] == '=') {
                        tokens.add(new OperatorToken(OperatorType.EQUALSLESS));
                        pos++;
                    } else if (chars[pos] == '>') {
                        tokens.add(new OperatorToken(OperatorType.NOTEQUALS));
                        pos++;
                    } else {
                        tokens.add(new OperatorToken(OperatorType.LESS));
                    }
                    break;

                case '>':
                    pos++;
                    if (chars[pos] == '=') {
                        tokens.add(new OperatorToken(OperatorType.EQUALSOVER));
                        pos++;
                    } else {
                        tokens.add(new OperatorToken(OperatorType.OVER));
                    }
                    break;

                case '=':
                    pos++;
                    // A single '=' is equality; '==' gives two EQUALS tokens.
                    tokens.add(new OperatorToken(OperatorType.EQUALS));
                    break;

                case 'I':
                case 'i':
                    // The letter cases read a whole word and add a token only for the expected
                    // keyword, ignoring case; any other word starting with that letter is consumed
                    // and dropped, and letters with no case throw below.
                    String word = nextToken();
                    if ("in".equalsIgnoreCase(word)) {
                        tokens.add(new OperatorToken(OperatorType.IN));
                    } else if ("is".equalsIgnoreCase(word)) {
                        // 'is null' and 'is not null' add a token; other words after 'is' are
                        // consumed without one.
                        word = nextToken();
                        if ("not".equalsIgnoreCase(word)) {
                            word = nextToken();
                            if ("null".equalsIgnoreCase(word)) {
                                tokens.add(new OperatorToken(OperatorType.ISNOTNULL));
                            }
                        } else if ("null".equalsIgnoreCase(word)) {
                            tokens.add(new OperatorToken(OperatorType.ISNULL));
                        }
                    } else if ("if".equalsIgnoreCase(word)) {
                        tokens.add(new IFToken());
                    }
                    break;

                case 'P':
                case 'p':
                case 'R':
                case 'r':
                    // Only 'return' adds a token among these four letters.
                    word = nextToken();
                    if ("return".equalsIgnoreCase(word)) {
                        tokens.add(new ReturnToken());
                    }
                    break;

                case 'A':
                case 'a':
                    word = nextToken();
                    if ("and".equalsIgnoreCase(word)) {
                        tokens.add(new ConnectToken(ConnectType.AND));
                    }
                    break;

                case 'O':
                case 'o':
                    word = nextToken();
                    if ("or".equalsIgnoreCase(word)) {
                        tokens.add(new ConnectToken(ConnectType.OR));
                    }
                    break;

                case 'N':
                case 'n':
                    word = nextToken();
                    if ("not".equalsIgnoreCase(word)) {
                        // 'not' must be followed by 'like', 'in' or 'between'; otherwise both
                        // words are consumed and nothing is added.
                        word = nextToken();
                        if ("like".equalsIgnoreCase(word)) {
                            tokens.add(new OperatorToken(OperatorType.NOTLIKE));
                        } else if ("in".equalsIgnoreCase(word)) {
                            tokens.add(new OperatorToken(OperatorType.NOTIN));
                        } else if ("between".equalsIgnoreCase(word)) {
                            tokens.add(new OperatorToken(OperatorType.NOTBETWEEN));
                        }
                    }
                    break;

                case 'L':
                case 'l':
                    word = nextToken();
                    if ("like".equalsIgnoreCase(word)) {
                        tokens.add(new OperatorToken(OperatorType.LIKE));
                    }
                    break;

                case 'B':
                case 'b':
                    word = nextToken();
                    if ("between".equalsIgnoreCase(word)) {
                        tokens.add(new OperatorToken(OperatorType.BETWEEN));
                    }
                    break;

                case 'E':
                case 'e':
                    word = nextToken();
                    if ("else".equalsIgnoreCase(word)) {
                        tokens.add(new ElseToken());
                    }
                    break;

                case ',':
                    pos++;
                    // Commas become COMMA tokens that Expr uses to build argument lists.
                    tokens.add(new ConstToken(",", TokenType.COMMA));
                    break;

                case '[':
                    pos++;
                    tokens.add(new ConstToken("[", TokenType.LEFTMIDDLEBRACKET));
                    break;
                case ']':
                    pos++;
                    tokens.add(new ConstToken("]", TokenType.RIGHTMIDDLEBRACKET));
                    break;
                case '(':
                    pos++;
                    tokens.add(new ConstToken("(", TokenType.LEFTBRACKET));
                    break;

                case ')':
                    pos++;
                    tokens.add(new ConstToken(")", TokenType.RIGHTBRACKET));
                    break;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // Digits start a NUMBER whose text is the whole word, so '12.5' is one token.
                    word = nextToken();
                    tokens.add(new ConstToken(word, TokenType.NUMBER));
                    break;

                case '.':
                    // Only '.#' is accepted. pos moves onto '#', which the next pass reads as this
                    // token's parameter, and the latest column becomes its column; '@qty.#unit'
                    // thus pairs '@qty' with '#unit'.
                    if (chars[pos + 1] == '#') {
                        pos++;
                        tokens.add(current = new AttributeFetchToken());
                        current.setCol(col);
                    } else {
                        throw(new ParseException("unknown character:" + c));
                    }
                    break;

                case ';':
                    pos++;
                    tokens.add(new ConstToken(";", TokenType.SEMICOLON));
                    break;

                case '\"':
                case '\'':
                    // nextPhrase starts at this quote, so the CONST text keeps its quotes.
                    word = nextPhrase();
                    tokens.add(new ConstToken(word, TokenType.CONST));
                    break;

                case '#':
                    word = nextToken();
                    // Before any '.#' the parameter is only kept in param.
                    param = new ParamToken(word, false);
                    if (current != null)
                        current.setParam(param);
                    break;

                case '@':
                    word = nextToken();
                    // Only stored here; it is attached when a following '.#' creates an attribute
                    // fetch.
                    col = new ColumnToken(word, false);
                    break;

                default:
                    throw(new ParseException("unknown character:" + c));
            }

        }

        return tokens;
    }

    public List<IToken> getTokens() {
        return tokens;
    }
}
