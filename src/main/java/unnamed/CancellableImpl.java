/*
 * Pass-through continuation: getContext and resumeWith go straight to the wrapped Kotlin
 * continuation. state and stateUpdater let PrintUtils.tryResumeState swap the held
 * PendingContinuation atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Wraps a continuation so that PrintUtils.tryResumeState can reuse its PendingContinuation: state
 * holds that PendingContinuation, or Endpoints.RESUMED once it was handed out.
 */
public final class CancellableImpl implements TaskContinuation {
    public static final AtomicReferenceFieldUpdater<CancellableImpl, Object> stateUpdater = AtomicReferenceFieldUpdater.newUpdater(CancellableImpl.class, Object.class, "state");

    public final kotlin.coroutines.Continuation<Object> continuation;
    /**
     * Null until set; stateUpdater lets competing callers replace it by compare-and-set, so only
     * one of them wins.
     */
    public volatile Object state;

    public CancellableImpl(kotlin.coroutines.Continuation<Object> continuation) {
        this.continuation = continuation;
    }

    @Override
    public kotlin.coroutines.CoroutineContext getContext() {
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }

    @Override
    public String toString() {
        return "CancellableImpl[" + continuation + "]";
    }
}
