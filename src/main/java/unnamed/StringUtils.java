/*
 * Static text helpers for splitting on characters, searching for a character or a substring,
 * repeating text, checking for blank text or a suffix, and trimming chosen characters from both
 * ends.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** String helpers with the semantics of Kotlin's text functions. */
public final class StringUtils {
    private StringUtils() { }

    public static List<String> split(String text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            // Consecutive delimiters, or a delimiter at either end, give empty parts. For example,
            // "a,,b" splits into "a", "", "b", and "" splits into one empty string.
            if (contains(delimiters, text.charAt(i))) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    public static int indexOfAny(CharSequence text, char[] chars, int start, boolean ignoreCase) {
        // A negative start is treated as 0, and a start past the end returns -1.
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char wanted : chars) {
                if (c == wanted || ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(wanted)) return i;
            }
        }
        return -1;
    }

    public static int indexOf(String text, String part, int start, boolean ignoreCase) {
        // With ignoreCase, both strings are lowercased in the default locale before the search.
        return ignoreCase ? text.toLowerCase().indexOf(part.toLowerCase(), start) : text.indexOf(part, start);
    }

    public static String repeat(String text, int count) {
        if (count < 0) throw new IllegalArgumentException("Count 'n' must be non-negative, but was " + count + ".");
        return text.repeat(count);
    }

    public static boolean isBlank(String text) {
        // trim removes characters at or below the space character, so text made only of tabs and
        // newlines counts as blank.
        return text.trim().isEmpty();
    }

    public static boolean endsWith(String text, String suffix) {
        // A null text gives false instead of throwing.
        return text != null && text.endsWith(suffix);
    }

    /** Removes the given characters from both ends. */
    public static String trimChars(String text, char... chars) {
        int start = 0;
        int end = text.length();
        while (start < end && contains(chars, text.charAt(start))) start++;
        while (end > start && contains(chars, text.charAt(end - 1))) end--;
        // For example, trimChars("--a-b--", '-') gives "a-b", keeping the inner characters. With
        // no chars given, the text is returned unchanged.
        return text.substring(start, end);
    }

    private static boolean contains(char[] chars, char c) {
        for (char each : chars) if (each == c) return true;
        return false;
    }
}
