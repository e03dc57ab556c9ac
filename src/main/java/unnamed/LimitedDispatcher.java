/*
 * Caps how many tasks run at once on another dispatcher. dispatch always queues the task, then
 * starts a worker on dispatcher only if it can claim a slot, and each worker runs queued tasks
 * until the queue is empty. runningWorkers counts claimed slots and changes only by a
 * compare-and-set up or a decrement down, so it never goes above parallelism.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on dispatcher with at most parallelism of them running at once: tasks wait in a queue,
 * and each worker started on dispatcher drains it.
 */
public final class LimitedDispatcher extends CoroutineDispatcher {
    public final CoroutineDispatcher dispatcher;
    public final int parallelism;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger runningWorkers = new AtomicInteger();

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        queue.add(runnable);
        if (tryStartWorker()) {
            dispatcher.dispatch(this, this::runWorker);
        }
    }

    private boolean tryStartWorker() {
        while (true) {
            int running = runningWorkers.get();
            if (running >= parallelism) {
                return false;
            }
            // A failed compareAndSet means another thread changed the count, so the loop reads it
            // again; of two dispatches racing for the last free slot, only one starts a worker.
            if (runningWorkers.compareAndSet(running, running + 1)) {
                return true;
            }
        }
    }

    private void runWorker() {
        while (true) {
            Runnable task;
            while ((task = queue.poll()) != null) {
                try {
                    task.run();
                } catch (Throwable e) {
                    // The task's failure is reported and the loop goes on, so the worker still
                    // releases its slot afterwards.
                    PrintUtils.handleCoroutineException(EmptyContext.INSTANCE, e);
                }
            }
            runningWorkers.decrementAndGet();
            // A task queued after the last poll would be left behind, so the worker goes on when it
            // can take a free slot again.
            if (queue.isEmpty() || !tryStartWorker()) {
                return;
            }
        }
    }
}
