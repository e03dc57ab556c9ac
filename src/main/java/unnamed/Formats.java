/*
 * Appends the int to the prefix, so ("page ", 3) gives page 3.
 */
package unnamed;

public final class Formats {
    private Formats() { }

    public static String format(String prefix, int value) {
        return prefix + value;
    }
}
