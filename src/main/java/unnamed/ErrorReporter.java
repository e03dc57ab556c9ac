/*
 * Turns precondition failures into exceptions. Each method builds its message by plain
 * concatenation and throws, so no call returns normally.
 */
package unnamed;

/** Raises the error a failed precondition names; each call throws. */
public final class ErrorReporter {
    private ErrorReporter() { }

    public static void logCountError(String prefix, int count, String suffix) {
        // Example: ("size ", 3, " too big") throws IllegalArgumentException with the message size
        // 3 too big.
        throw new IllegalArgumentException(prefix + count + suffix);
    }

    public static void logError(String prefix, Object value) {
        throw new IllegalStateException(prefix + value);
    }

    public static void logErrorMessage(String message) {
        throw new IllegalStateException(message);
    }
}
