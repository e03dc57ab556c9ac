/*
 * Base for coroutines tied to a caller's continuation. Cancelling is a one-shot atomic swap on
 * cancelCause that, when it wins, resumes the caller once with a failure.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A coroutine that runs in the scope of its caller's continuation, in context. nameString() is its
 * name for toString; cancel(cause) cancels it: the first cause resumes the caller with a
 * FailedResult, later ones are ignored.
 */
public abstract class ScopeCoroutine {
    /**
     * This updater requires cancelCause to stay volatile and keep its name.
     */
    private static final AtomicReferenceFieldUpdater<ScopeCoroutine, Throwable> causeUpdater = AtomicReferenceFieldUpdater.newUpdater(ScopeCoroutine.class, Throwable.class, "cancelCause");

    public final CallerContinuation caller;
    public final KeyedContext context;
    public volatile Throwable cancelCause;

    public ScopeCoroutine(CallerContinuation caller, KeyedContext context) {
        this.caller = caller;
        this.context = context;
    }

    public String nameString() {
        return getClass().getSimpleName();
    }

    public boolean cancel(Throwable cause) {
        // Only the call that finds cancelCause still null wins. Any later cancel returns false, so
        // the caller is never resumed twice.
        if (!causeUpdater.compareAndSet(this, null, cause)) {
            return false;
        }
        caller.resumeWith(new FailedResult(cause));
        return true;
    }

    @Override
    public String toString() {
        return nameString() + "@" + Timeouts.hexAddress(this);
    }
}
