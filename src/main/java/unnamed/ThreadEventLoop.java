/*
 * Queues a task through EventLoop.dispatch, then unparks the owning thread when the call comes
 * from another thread. An unpark before a park makes that next park return at once, so the wakeup
 * is not lost.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

/**
 * The event loop of one thread: dispatching from another thread wakes that thread if it is parked.
 */
public final class ThreadEventLoop extends EventLoop {
    public final Thread thread;

    public ThreadEventLoop(Thread thread) {
        this.thread = thread;
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        super.dispatch(coroutineContext, runnable);
        if (Thread.currentThread() != thread) {
            LockSupport.unpark(thread);
        }
    }
}
