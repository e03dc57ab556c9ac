/*
 * Holds a failure cause in a state slot; toString wraps the cause in FailedState[...], and a null
 * cause prints as null.
 */
package unnamed;

/**
 * The state of a continuation or job that completed with an exception, or was cancelled.
 */
public class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "FailedState[" + cause + "]";
    }
}
