/*
 * Immutable, so every reader of this state sees the cause given at construction; toString prints
 * it in brackets.
 */
package unnamed;

/**
 * The state of a job that is being cancelled but has not finished yet; getCause is the reason.
 */
public final class CancelledState implements Incomplete {
    private final Throwable cause;

    public CancelledState(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "CancelledState[" + cause + "]";
    }
}
