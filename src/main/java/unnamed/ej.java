package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A coroutine that runs in the scope of its caller's continuation e, in context f. I() is its name
 * for toString; p(cause) cancels it: the first cause resumes e with a FailedResult, later ones are
 * ignored.
 */
public abstract class ej {
    private static final AtomicReferenceFieldUpdater<ej, Throwable> causeUpdater = AtomicReferenceFieldUpdater.newUpdater(ej.class, Throwable.class, "cancelCause");

    public final DispatcherDefaultRunnable e;
    public final u4 f;
    public volatile Throwable cancelCause;

    public ej(DispatcherDefaultRunnable e, u4 f) {
        this.e = e;
        this.f = f;
    }

    public String I() {
        return getClass().getSimpleName();
    }

    public boolean p(Throwable cause) {
        if (!causeUpdater.compareAndSet(this, null, cause)) {
            return false;
        }
        e.resumeWith(new FailedResult(cause));
        return true;
    }

    @Override
    public String toString() {
        return I() + "@" + Timeouts.hexAddress(this);
    }
}
