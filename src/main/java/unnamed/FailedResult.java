/*
 * Marks a failed result by wrapping its exception; toString shows Failure( followed by the
 * exception's own text.
 */
package unnamed;

/** A failed outcome: the value slot holds this instead of a result. */
public class FailedResult {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
