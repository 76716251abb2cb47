/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The small evaluator behind both formula engines: numbers, quoted strings, + - * / (BigDecimal,
 * division at scale 10), parentheses, = <> != < > <= >=, AND/OR/NOT (words or functions),
 * IF, ROUND, MIN, MAX, concatenation with & (or + on a text operand) and variables, possibly
 * dotted, read from the map by full name, else by walking DynamicObjects and maps from the
 * longest known prefix (first row of an entry). Other functions are looked up by name on the
 * given providers' public methods. An unknown variable or a syntax error throws.
 */
public final class Formula {

    private interface Node {
        Object eval(Map<String, Object> vars);
    }

    private final String s;
    private final List<?> providers;
    private final Set<String> names = new LinkedHashSet<>();
    private int p;

    private Formula(String s, List<?> providers) {
        this.s = s == null ? "" : s;
        this.providers = providers == null ? Collections.emptyList() : providers;
    }

    public static Object eval(String formula, Map<String, Object> vars, List<?> providers) {
        return new Formula(formula, providers).parse().eval(vars == null ? Collections.emptyMap() : vars);
    }

    /** The variable names the formula uses, in order of first use. */
    public static String[] variables(String formula) {
        Formula f = new Formula(formula, null);
        f.parse();
        return f.names.toArray(new String[0]);
    }

    private Node parse() {
        Node n = or();
        if (more()) {
            throw error("unexpected '" + s.charAt(p) + "'");
        }
        return n;
    }

    private Node or() {
        Node l = and();
        while (word("OR")) {
            Node a = l, b = and();
            l = v -> truth(a.eval(v)) || truth(b.eval(v));
        }
        return l;
    }

    private Node and() {
        Node l = not();
        while (word("AND")) {
            Node a = l, b = not();
            l = v -> truth(a.eval(v)) && truth(b.eval(v));
        }
        return l;
    }

    private Node not() {
        int at = p;
        if (word("NOT") && !peek('(')) {
            Node a = not();
            return v -> !truth(a.eval(v));
        }
        p = at;
        return cmp();
    }

    private Node cmp() {
        Node l = concat();
        for (String op; (op = symbol("<=", ">=", "<>", "!=", "=", "<", ">")) != null; ) {
            Node a = l, b = concat();
            String o = op;
            l = v -> compare(o, a.eval(v), b.eval(v));
        }
        return l;
    }

    private Node concat() {
        Node l = add();
        while (symbol("&") != null) {
            Node a = l, b = add();
            l = v -> text(a.eval(v)) + text(b.eval(v));
        }
        return l;
    }

    private Node add() {
        Node l = mul();
        for (String op; (op = symbol("+", "-")) != null; ) {
            Node a = l, b = mul();
            boolean plus = "+".equals(op);
            l = v -> {
                Object x = a.eval(v), y = b.eval(v);
                if (plus && (x instanceof CharSequence || y instanceof CharSequence)) {
                    return text(x) + text(y);
                }
                return plus ? dec(x).add(dec(y)) : dec(x).subtract(dec(y));
            };
        }
        return l;
    }

    private Node mul() {
        Node l = unary();
        for (String op; (op = symbol("*", "/")) != null; ) {
            Node a = l, b = unary();
            boolean times = "*".equals(op);
            l = v -> times ? dec(a.eval(v)).multiply(dec(b.eval(v)))
                    : dec(a.eval(v)).divide(dec(b.eval(v)), 10, RoundingMode.HALF_UP);
        }
        return l;
    }

    private Node unary() {
        if (symbol("-") != null) {
            Node a = unary();
            return v -> dec(a.eval(v)).negate();
        }
        if (symbol("+") != null) {
            Node a = unary();
            return v -> dec(a.eval(v));
        }
        return primary();
    }

    private Node primary() {
        if (!more()) {
            throw error("unexpected end");
        }
        char c = s.charAt(p);
        if (symbol("(") != null) {
            Node n = or();
            expect(')');
            return n;
        }
        if (c == '"' || c == '\'') {
            int end = s.indexOf(c, p + 1);
            if (end < 0) {
                throw error("unclosed string");
            }
            String str = s.substring(p + 1, end);
            p = end + 1;
            return v -> str;
        }
        if (Character.isDigit(c) || c == '.') {
            int start = p;
            while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) {
                p++;
            }
            BigDecimal num = new BigDecimal(s.substring(start, p));
            return v -> num;
        }
        String name = ident();
        if (name == null) {
            throw error("unexpected '" + c + "'");
        }
        if (symbol("(") != null) {
            List<Node> args = new ArrayList<>();
            if (symbol(")") == null) {
                do {
                    args.add(or());
                } while (symbol(",") != null);
                expect(')');
            }
            return call(name, args);
        }
        if ("TRUE".equalsIgnoreCase(name) || "FALSE".equalsIgnoreCase(name)) {
            Boolean b = Boolean.valueOf(name.equalsIgnoreCase("TRUE"));
            return v -> b;
        }
        names.add(name);
        return v -> resolve(name, v);
    }

    private Node call(String name, List<Node> a) {
        switch (name.toUpperCase()) {
            case "IF":
                arity(name, a, 3);
                return v -> truth(a.get(0).eval(v)) ? a.get(1).eval(v) : a.get(2).eval(v);
            case "NOT":
                arity(name, a, 1);
                return v -> !truth(a.get(0).eval(v));
            case "ROUND":
                arity(name, a, 2);
                return v -> dec(a.get(0).eval(v)).setScale(dec(a.get(1).eval(v)).intValue(), RoundingMode.HALF_UP);
            case "AND":
                return v -> a.stream().allMatch(n -> truth(n.eval(v)));
            case "OR":
                return v -> a.stream().anyMatch(n -> truth(n.eval(v)));
            case "MIN":
            case "MAX":
                boolean max = name.equalsIgnoreCase("MAX");
                return v -> a.stream().map(n -> dec(n.eval(v))).reduce(max ? BigDecimal::max : BigDecimal::min)
                        .orElseThrow(() -> error(name + " needs arguments"));
            default:
                return provided(name, a);
        }
    }

    /** A function of a registered provider: a public method of that name taking the arguments. */
    private Node provided(String name, List<Node> a) {
        for (Object provider : providers) {
            if (provider == null) {
                continue;
            }
            for (Method m : provider.getClass().getMethods()) {
                boolean varargs = m.isVarArgs() && m.getParameterCount() == 1;
                if (m.getName().equalsIgnoreCase(name) && (m.getParameterCount() == a.size() || varargs)) {
                    return v -> {
                        Object[] args = a.stream().map(n -> n.eval(v)).toArray();
                        try {
                            return m.invoke(provider, varargs ? new Object[]{args} : args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                                    : new IllegalStateException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    };
                }
            }
        }
        throw error("unknown function " + name);
    }

    private Object resolve(String name, Map<String, Object> vars) {
        if (vars.containsKey(name)) {
            return vars.get(name);
        }
        String[] parts = name.split("\\.");
        for (int i = parts.length - 1; i > 0; i--) {
            String head = String.join(".", Arrays.copyOf(parts, i));
            if (vars.containsKey(head)) {
                Object cur = vars.get(head);
                for (int j = i; j < parts.length && cur != null; j++) {
                    if (cur instanceof List) {
                        cur = ((List<?>) cur).isEmpty() ? null : ((List<?>) cur).get(0);
                    }
                    if (cur instanceof DynamicObject) {
                        DynamicObject d = (DynamicObject) cur;
                        if (!d.containsProperty(parts[j])) {
                            throw error("unknown variable " + name);
                        }
                        cur = d.get(parts[j]);
                    } else if (cur instanceof Map) {
                        cur = ((Map<?, ?>) cur).get(parts[j]);
                    } else if (cur != null) {
                        throw error("unknown variable " + name);
                    }
                }
                return cur;
            }
        }
        throw error("unknown variable " + name);
    }

    private static Object scalar(Object o) {
        return o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o;
    }

    private static BigDecimal dec(Object o) {
        o = scalar(o);
        if (o == null) {
            return BigDecimal.ZERO;
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(o.toString().trim());
    }

    private static String text(Object o) {
        o = scalar(o);
        return o == null ? "" : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
    }

    private static boolean truth(Object o) {
        o = scalar(o);
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return dec(o).signum() != 0;
        }
        return o != null && ("1".equals(o.toString().trim()) || Boolean.parseBoolean(o.toString().trim()));
    }

    private static Boolean compare(String op, Object x, Object y) {
        x = scalar(x);
        y = scalar(y);
        int c = x instanceof Number && y instanceof Number ? dec(x).compareTo(dec(y)) : text(x).compareTo(text(y));
        switch (op) {
            case "=":
                return c == 0;
            case "<>":
            case "!=":
                return c != 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            default:
                return c >= 0;
        }
    }

    private static void arity(String name, List<Node> a, int n) {
        if (a.size() != n) {
            throw new IllegalArgumentException("formula: " + name + " takes " + n + " arguments");
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("formula: " + what + " at " + p + " in: " + s);
    }

    private boolean more() {
        while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
            p++;
        }
        return p < s.length();
    }

    private boolean peek(char c) {
        return more() && s.charAt(p) == c;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error("'" + c + "' expected");
        }
        p++;
    }

    private String symbol(String... options) {
        if (more()) {
            for (String o : options) {
                if (s.startsWith(o, p)) {
                    p += o.length();
                    return o;
                }
            }
        }
        return null;
    }

    private String ident() {
        if (!more() || !(Character.isLetter(s.charAt(p)) || s.charAt(p) == '_')) {
            return null;
        }
        int start = p;
        while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '_' || s.charAt(p) == '.')) {
            p++;
        }
        return s.substring(start, p);
    }

    /** Consumes the keyword when it stands here as a whole word. */
    private boolean word(String keyword) {
        int at = p;
        String w = ident();
        if (keyword.equalsIgnoreCase(w)) {
            return true;
        }
        p = at;
        return false;
    }
}
