/*
 * A queue-backed dispatcher. dispatch only enqueues, and the concurrent queue lets it be called
 * from any thread. Each processNextEvent call runs one task, in FIFO order.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A dispatcher whose tasks wait in a queue until the loop's thread runs them with processNextEvent.
 */
public abstract class EventLoop extends CoroutineDispatcher {
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        queue.add(runnable);
    }

    /**
     * Runs the next queued task; false when the queue was empty.
     */
    public boolean processNextEvent() {
        Runnable task = queue.poll();
        if (task == null) {
            return false;
        }
        // The task is already off the queue, so an exception it throws reaches the caller and the
        // task is not retried.
        task.run();
        return true;
    }
}
