/*
 * Adds nothing to FailedResult; it is a distinct subtype with no further members.
 */
package unnamed;

/** A failed outcome, as runCatching gives it. */
public final class FailureResult extends FailedResult {
    public FailureResult(Throwable exception) {
        super(exception);
    }
}
