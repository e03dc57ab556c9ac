/*
 * Strips a leading prefix once: removePrefix("v1.2", "v") gives "1.2", and text without that
 * prefix comes back as the same object.
 */
package unnamed;

/** String helpers with the semantics of Kotlin's text functions. */
public final class StringUtilsKt {
    private StringUtilsKt() { }

    /** The text without the prefix if it starts with it, else the text unchanged. */
    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
