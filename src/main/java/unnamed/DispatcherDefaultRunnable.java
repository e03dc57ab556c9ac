package unnamed;

/**
 * The continuation of the caller a scoped coroutine (ej) runs for: getContext is its context, and
 * resumeWith resumes it with a result or a FailedResult.
 */
public interface DispatcherDefaultRunnable {
    u4 getContext();

    void resumeWith(Object result);
}
