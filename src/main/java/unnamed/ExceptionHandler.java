/*
 * Receives uncaught coroutine exceptions, one call per exception.
 */
package unnamed;

/**
 * Takes an exception a coroutine did not catch; PrintUtils.handleCoroutineException finds it in the
 * context.
 */
public interface ExceptionHandler {
    void handleException(Throwable exception);
}
