/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity.utils;

import java.util.*;

public class StringUtils {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isNotEmpty(String s) { return !isEmpty(s); }
    public static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }
    public static boolean isNotBlank(String s) { return !isBlank(s); }
    public static boolean equals(String a, String b) { return Objects.equals(a, b); }
    public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

    public static boolean isNumeric(String s) { return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit); }

    public static String join(Object[] parts, String separator) {
        StringJoiner joiner = new StringJoiner(separator == null ? "" : separator);
        for (Object part : parts) {
            joiner.add(part == null ? "" : part.toString());
        }
        return joiner.toString();
    }

    /** Splits at each occurrence of the separator text; empty parts are dropped. */
    public static String[] split(String s, String separator) {
        if (s == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (String part : s.split(java.util.regex.Pattern.quote(separator), -1)) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** Removes the given characters (whitespace when null) from both ends. */
    public static String strip(String s, String chars) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        while (start < end && stripped(s.charAt(start), chars)) {
            start++;
        }
        while (end > start && stripped(s.charAt(end - 1), chars)) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean stripped(char c, String chars) {
        return chars == null ? Character.isWhitespace(c) : chars.indexOf(c) >= 0;
    }
}
