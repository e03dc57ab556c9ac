/*
 * Runs every dispatched task at once on the caller's stack, so a task that dispatches again nests
 * inside itself; the single INSTANCE is the only one there is.
 */
package unnamed;

/**
 * The dispatcher that does not dispatch: isDispatchNeeded is false for it, and dispatch runs the task
 * at once on the calling thread.
 */
public final class Unconfined extends CoroutineDispatcher {
    public static final Unconfined INSTANCE = new Unconfined();

    private Unconfined() {
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        runnable.run();
    }

    @Override
    public String toString() {
        return "Dispatchers.Unconfined";
    }
}
