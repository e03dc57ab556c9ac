/*
 * One-shot continuation with two races settled by compare-and-set. state decides between resume
 * and cancel. The decision bits decide whether getResult returns the outcome directly or the
 * delegate receives it. A resume before getResult lets the caller go on without suspending, and a
 * resume after it resumes the delegate. onCancellation ties the continuation to a segment cell,
 * which a cancel then marks through SegmentBase.onCancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

/**
 * A continuation that is resumed or cancelled once and then resumes its delegate. The top 3 bits of
 * decisionAndIndex hold the decision (0 undecided, 1 suspended, 2 resumed) and the low 29 bits the
 * index of the segment cell to clean on cancellation (all ones for none). state is
 * Decision.UNDECIDED while active, then the result, a CompletedState or a FailedState.
 */
public class ContinuationImpl implements ContinuationBase, SuspendWaiter {
    public static final AtomicIntegerFieldUpdater<ContinuationImpl> decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(ContinuationImpl.class, "decisionAndIndex");
    public static final AtomicReferenceFieldUpdater<ContinuationImpl, Object> stateUpdater = AtomicReferenceFieldUpdater.newUpdater(ContinuationImpl.class, Object.class, "state");

    /**
     * Twenty-nine one bits: the largest value the low bits can hold, kept to mean no cell;
     * decisionAndIndex & NO_INDEX extracts the index.
     */
    private static final int NO_INDEX = 0x1FFFFFFF;
    private static final int UNDECIDED = 0;
    private static final int SUSPENDED = 1;
    private static final int RESUMED = 2;

    public final int resumeMode;
    public final ContinuationBase delegate;
    /**
     * Starts undecided with no cell: 0 << 29 plus NO_INDEX.
     */
    public volatile int decisionAndIndex = (UNDECIDED << 29) + NO_INDEX;
    public volatile Object state = Decision.UNDECIDED;
    /**
     * The segment whose cell is cleaned on cancellation, set by onCancellation.
     */
    public volatile SegmentBase segment;

    public ContinuationImpl(int resumeMode, ContinuationBase delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
    }

    @Override
    public kotlin.coroutines.CoroutineContext getContext() {
        return delegate.getContext();
    }

    /**
     * A FailedResult resumes with its exception; any other value is the result.
     */
    @Override
    public void resumeWith(Object result) {
        resume(result instanceof FailedResult ? new FailedState(((FailedResult) result).exception) : result, null);
    }

    /**
     * Resumes with value. A resume after cancellation is dropped, and onCancellation, if given, is
     * called with the cancellation cause; a second resume is an error.
     */
    public void resume(Object value, Function1 onCancellation) {
        // The handler is kept only inside a CompletedState; valueOf unwraps it, so readers see the
        // plain value.
        Object update = onCancellation == null ? value : new CompletedState(value, onCancellation, null);
        while (true) {
            Object current = state;
            if (current != Decision.UNDECIDED) {
                // A cancel got there first: the late value is dropped, and its handler, if given,
                // receives the cancel's CancellationException.
                if (isCancelled(current)) {
                    if (onCancellation != null) {
                        onCancellation.invoke(((FailedState) current).cause);
                    }
                    return;
                }
                // Any other final state, whether an earlier resume or a resume with a
                // non-cancellation failure, makes this resume an error.
                throw new IllegalStateException("Already resumed, but proposed with update " + value);
            }
            if (stateUpdater.compareAndSet(this, current, update)) {
                break;
            }
        }
        // Reached only by the thread whose compare-and-set succeeded, so complete runs once per
        // continuation.
        complete(update);
    }

    /**
     * Cancels a continuation that is still active; false when it was already resumed or cancelled.
     */
    public boolean cancel() {
        // Built before the loop; if the continuation is no longer active, it is discarded and
        // false is returned.
        FailedState cancelled = new FailedState(new CancellationException("Continuation " + this + " was cancelled normally"));
        while (true) {
            Object current = state;
            if (current != Decision.UNDECIDED) {
                return false;
            }
            if (stateUpdater.compareAndSet(this, current, cancelled)) {
                break;
            }
        }
        // state is written first and segment read afterwards, while onCancellation writes segment
        // and then reads state; with both fields volatile, at least one side sees the other's
        // write, so the cell is not missed.
        SegmentBase cellSegment = segment;
        if (cellSegment != null) {
            // The low 29 bits give the cell index that onCancellation recorded.
            cellSegment.onCancellation(decisionAndIndex & NO_INDEX, cancelled.cause);
        }
        complete(cancelled);
        return true;
    }

    /**
     * Records the cell to clean on cancellation; cleans it at once if already cancelled.
     */
    @Override
    public void onCancellation(SegmentBase segment, int index) {
        while (true) {
            int current = decisionAndIndex;
            // An index already stored means a second call, which throws.
            if ((current & NO_INDEX) != NO_INDEX) {
                throw new IllegalStateException("onCancellation should be called at most once");
            }
            // Keeps the decision in the top 3 bits and puts index in the low ones; e.g. a
            // suspended continuation with index 5 becomes (1 << 29) + 5.
            if (decisionUpdater.compareAndSet(this, current, (current >>> 29 << 29) + index)) {
                break;
            }
        }
        this.segment = segment;
        Object current = state;
        if (isCancelled(current)) {
            segment.onCancellation(index, ((FailedState) current).cause);
        }
    }

    /**
     * COROUTINE_SUSPENDED until resumed; once resumed, the value, or the failure thrown.
     */
    public Object getResult() {
        // Claims the suspended decision first; if a resume got there before, the stored value is
        // returned or its failure thrown instead.
        if (trySuspend()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        Object current = state;
        if (current instanceof FailedState) {
            // Throws the cause itself, checked or not, without wrapping it; the generic cast is
            // what lets this compile.
            throw ContinuationImpl.<RuntimeException>sneakyThrow(((FailedState) current).cause);
        }
        return valueOf(current);
    }

    /**
     * A resume before getResult lets getResult return the value; after it, the delegate is resumed.
     */
    private void complete(Object update) {
        // The resume came before getResult, which will read state itself, so the delegate must not
        // also be resumed here.
        if (tryResume()) {
            return;
        }
        if (update instanceof FailedState) {
            // A failure reaches the delegate as a Kotlin failure result that carries the cause.
            delegate.resumeWith(ResultKt.createFailure(((FailedState) update).cause));
        } else {
            delegate.resumeWith(valueOf(update));
        }
    }

    private boolean trySuspend() {
        while (true) {
            int current = decisionAndIndex;
            int decision = current >>> 29;
            if (decision == RESUMED) {
                return false;
            }
            // Only UNDECIDED may become SUSPENDED; a second getResult throws.
            if (decision != UNDECIDED) {
                throw new IllegalStateException("Already suspended");
            }
            if (decisionUpdater.compareAndSet(this, current, (SUSPENDED << 29) + (current & NO_INDEX))) {
                return true;
            }
        }
    }

    private boolean tryResume() {
        while (true) {
            int current = decisionAndIndex;
            int decision = current >>> 29;
            if (decision == SUSPENDED) {
                return false;
            }
            // A resume that finds the decision already RESUMED throws.
            if (decision != UNDECIDED) {
                throw new IllegalStateException("Already resumed");
            }
            if (decisionUpdater.compareAndSet(this, current, (RESUMED << 29) + (current & NO_INDEX))) {
                return true;
            }
        }
    }

    private static boolean isCancelled(Object state) {
        // Only a CancellationException cause counts as cancelled; a FailedState with any other
        // exception is a completion with failure.
        return state instanceof FailedState && ((FailedState) state).cause instanceof CancellationException;
    }

    private static Object valueOf(Object state) {
        // e.g. a CompletedState holding 42 yields 42; any other state is the value itself.
        return state instanceof CompletedState ? ((CompletedState) state).result : state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
