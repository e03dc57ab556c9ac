/*
 * Uses KeyedContext rather than Kotlin's CoroutineContext, so it is separate from
 * kotlin.coroutines.Continuation.
 */
package unnamed;

/**
 * The continuation of the caller a ScopeCoroutine runs for: getContext is its context, and
 * resumeWith resumes it with a result or a FailedResult.
 */
public interface CallerContinuation {
    KeyedContext getContext();

    void resumeWith(Object result);
}
