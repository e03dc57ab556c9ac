/*
 * Extracts the exception from a FailedResult, and returns null for any other value.
 */
package unnamed;

public final class ResultUtils {
    private ResultUtils() { }

    /** The error of a failed outcome, else null. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailedResult ? ((FailedResult) result).exception : null;
    }
}
