/*
 * Adds no state or behaviour to FailedResult; only its type differs.
 */
package unnamed;

/** A failed outcome, as runCatching gives it. */
public final class Failure extends FailedResult {
    public Failure(Throwable exception) {
        super(exception);
    }
}
