/*
 * The cause is reachable through both the field and getCause, because the constructor also passes
 * it to super.
 */
package unnamed;

/**
 * Wraps an exception on its way out of a dispatched task; PrintUtils.handleCoroutineException
 * handles cause instead.
 */
public final class ExceptionWrapper extends RuntimeException {
    public final Throwable cause;

    public ExceptionWrapper(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
}
