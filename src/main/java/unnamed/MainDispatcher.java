/*
 * Every dispatch goes through Handler.post. The immediate flag changes only isDispatchNeeded,
 * which lets callers skip dispatching when they already run on the handler's looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The main dispatcher: posts tasks to handler. immediate is the variant that runs a task at once when
 * already on the handler's thread.
 */
public final class MainDispatcher extends MainCoroutineDispatcher {
    public final Handler handler;
    public final boolean invokeImmediately;
    public final MainDispatcher immediate;

    public MainDispatcher(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
        // A dispatcher built with true is its own immediate, so at most one extra instance is
        // built here.
        this.immediate = invokeImmediately ? this : new MainDispatcher(handler, true);
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // post returns false when the handler's looper is quitting, in which case the task would
        // never run.
        if (!handler.post(runnable)) {
            throw new IllegalStateException("The task was rejected, the handler underlying the dispatcher '" + this + "' was closed");
        }
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        return !invokeImmediately || Looper.myLooper() != handler.getLooper();
    }

    @Override
    public String toString() {
        return invokeImmediately ? "Dispatchers.Main.immediate" : "Dispatchers.Main";
    }
}
