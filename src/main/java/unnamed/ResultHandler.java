/*
 * Keeps a job's state in one volatile field, updated atomically through stateUpdater, and derives
 * from it the cause used to cancel the job's children.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The state of a job: an Incomplete while it runs (CancelledState while it is being cancelled), then
 * a FailedState or its result. getCause is the cause its children are cancelled with.
 */
public class ResultHandler {
    /**
     * Raw, so callers can pass the job as an Object; it reads and writes only ResultHandler states.
     */
    @SuppressWarnings("rawtypes")
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(ResultHandler.class, Object.class, "state");

    /**
     * stateUpdater finds this field by name and requires it to be volatile, so renaming it or
     * dropping volatile makes creating the updater fail.
     */
    public volatile Object state = Decision.UNDECIDED;

    public Throwable getCause() {
        // The state is read once so that every check below sees the same snapshot.
        Object current = state;
        if (current instanceof CancelledState) {
            Throwable cause = ((CancelledState) current).getCause();
            return cause != null ? cause : new CancellationException("Job is being cancelled");
        }
        if (current instanceof FailedState) {
            return ((FailedState) current).cause;
        }
        if (current instanceof Incomplete) {
            throw new IllegalStateException("Job is still active: " + this);
        }
        // A job that completed normally still yields a CancellationException, never null.
        return new CancellationException("Job has completed normally");
    }
}
