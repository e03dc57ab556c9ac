/*
 * Base of hand-written suspend state machines. resumeWith runs invokeSuspend once and passes the
 * outcome to the completion, unless invokeSuspend suspended. A thrown error is turned into a
 * Kotlin failure result rather than escaping resumeWith.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;

/**
 * The state machine of a suspend function: resuming runs invokeSuspend with the result, and a
 * value that is not COROUTINE_SUSPENDED (or a thrown error) resumes the completion.
 */
public abstract class Continuation2 implements kotlin.coroutines.Continuation<Object> {
    private final kotlin.coroutines.Continuation<Object> completion;

    @SuppressWarnings("unchecked")
    public Continuation2(kotlin.coroutines.Continuation completion) {
        this.completion = completion;
    }

    public kotlin.coroutines.Continuation<Object> getCompletion() {
        return completion;
    }

    public abstract Object invokeSuspend(Object result) throws Exception;

    /** Makes a new state machine for a lambda; plain suspend functions have none. */
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // The base always throws, so a subclass that needs a fresh state machine for each call
        // must override this.
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            // COROUTINE_SUSPENDED returns without touching the completion; a later resumeWith
            // continues the state machine.
            if (outcome == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) return;
        } catch (Throwable error) {
            // Catches every Throwable, so an error in invokeSuspend reaches the completion through
            // ResultKt.createFailure instead of unwinding the caller of resumeWith.
            outcome = ResultKt.createFailure(error);
        }
        completion.resumeWith(outcome);
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
