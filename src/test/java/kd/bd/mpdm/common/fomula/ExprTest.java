/*
 * Tests the Expr formula engine. eval supplies two named parameter maps, checks that the formula
 * parses as well formed, and returns what execute yields. num compares numeric results with
 * BigDecimal.compareTo, and is compares any result with equals. The cases cover operator
 * precedence, field fetches, like, in, null tests, arithmetic rounding, if and else-if chains,
 * unary minus before brackets, parse errors, and list intersection or union.
 */
package kd.bd.mpdm.common.fomula;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.StandIn;

class ExprTest {

    @BeforeEach
    void reset() {
        StandIn.reset();
    }

    private static Object eval(String formula) throws Exception {
        Map<String, Object> shipper = new HashMap<>();
        shipper.put("qty", new BigDecimal(5));
        shipper.put("name", "abc");
        Map<String, Object> consignee = new HashMap<>();
        consignee.put("qty", 3);
        ExprContext ctx = new ExprContext();
        ctx.addPreDefinedParam("shipperData", shipper);
        ctx.addPreDefinedParam("consigneeData", consignee);
        Expr expr = new Expr(formula);
        assertTrue(expr.isWellFormatted());
        return expr.execute(ctx);
    }

    private static void num(String formula, String expected) throws Exception {
        Object r = eval(formula);
        // compareTo ignores scale, so an expected "7" also matches 7.0 or 7.00.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) r), formula + " -> " + r);
    }

    private static void is(String formula, Object expected) throws Exception {
        assertEquals(expected, eval(formula), formula);
    }

    @Test
    void a1EvaluateFormula() throws Exception {
        num("1+2*3", "7");
        is("@shipperData.#qty = 5", true);
        is("@shipperData.#name in ('abc','x')", true);
        is("if (@shipperData.#qty > 3) return 'big'; else return 'small';", "big");
        is("1 = 1 and 2 = 2 or 3 = 4", true);
        is("10 > 9", true);
        is("10 < 9", false);
        // precedence, fetched operands, bracket ends and bracketed and/or sides
        num("2*3+4*5", "26");
        // Evaluated as 1 - 6 + 4 = -1, left to right after the multiplication.
        num("1-2*3+4", "-1");
        is("2+3 = 5 and 10-2-3 = 5", true);
        // Lists are accepted in both square and round brackets.
        is("1 in [1,2]", true);
        is("(1 = 1) and (2 = 2)", true);
        is("@shipperData.#qty > @consigneeData.#qty", true);
        num("@shipperData.#qty * 2 - 1", "9");
        num("2 * @shipperData.#qty + 1", "11");
        // 5 - 3*2 = -1: the fetched consignee value binds to the multiplication first.
        num("@shipperData.#qty - @consigneeData.#qty * 2", "-1");
        is("(@shipperData.#qty > 3) and (@consigneeData.#qty = 3)", true);
    }

    @Test
    void formulaOperatorRules() throws Exception {
        // like / not like with % at either end
        is("@shipperData.#name like '%b%'", true);
        is("@shipperData.#name like 'ab%'", true);
        is("@shipperData.#name like '%bc'", true);
        // 'b%' requires the text to start with b, and "abc" does not.
        is("@shipperData.#name like 'b%'", false);
        is("@shipperData.#name not like 'x%'", true);
        // null tests on a missing field, in / not in
        is("@shipperData.#none is null", true);
        is("@shipperData.#name is not null", true);
        is("@shipperData.#qty in [5,6]", true);
        is("3 in [1,2]", false);
        is("'y' not in ('abc','x')", true);
        // arithmetic: division 10 places rounded up, remainder truncates
        num("1/3", "0.3333333334");
        // The remainder 7.9 % 2 comes out as 1, not 1.9.
        num("7.9 % 2", "1");
        num("10-2-3", "5");
        // comparisons are numeric, text order only for non-numbers
        is("10 >= 9", true);
        is("10 <= 9", false);
        // Non-numeric operands compare as text: "abc" is greater than "abb".
        is("@shipperData.#name > 'abb'", true);
        is("2 <> 3", true);
        is("if (@shipperData.#qty > 7) return 'big'; else return 'small';", "small");
        is("(1 = 2) and (2 = 2)", false);
        // A lone & is rejected while the formula is being constructed, before any execute.
        assertThrows(ParseException.class, () -> new Expr("1 = 1 & 2"));
    }

    @Test
    void bracketedIfConditionsElseIfChainsAndNegatedBrackets() throws Exception {
        is("if ((1 = 2) or (2 = 2)) return 'a'; else return 'b';", "a");
        // The first true branch wins: 5 > 3 returns 'a', even though 5 > 4 also holds.
        is("if (@shipperData.#qty > 3) return 'a'; else if (@shipperData.#qty > 4) return 'b';"
                + " else if (@shipperData.#qty > 1) return 'c'; else return 'd';", "a");
        // The timeouts fail the test instead of hanging if parsing loops. Here 3 * -(1+2) = -9.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> num("3*-(1+2)", "-9"));
        // A number without a leading digit, such as .5, is a parse error.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(ParseException.class, () -> new Expr("1 = .5")));
    }

    @Test
    void listConnectIntersectsOrUnites() throws Exception {
        ExprContext ctx = new ExprContext();
        Map<String, Object> d = new HashMap<>();
        d.put("a", new java.util.ArrayList<>(java.util.List.of(1, 2, 3)));
        d.put("b", new java.util.ArrayList<>(java.util.List.of(2, 3, 4, 5)));
        ctx.addPreDefinedParam("d", d);
        // "and" of two lists yields their intersection in the first list's order: [2, 3].
        assertEquals(java.util.List.of(2, 3), new Expr("(@d.#a) and (@d.#b)").execute(ctx));
        d.put("a", new java.util.ArrayList<>(java.util.List.of(1, 2)));
        d.put("b", new java.util.ArrayList<>(java.util.List.of(2, 3, 4)));
        // "or" yields the second list followed by the first list's elements that it lacks: [2, 3,
        // 4] then 1.
        assertEquals(java.util.List.of(2, 3, 4, 1), new Expr("(@d.#a) or (@d.#b)").execute(ctx));
    }
}
