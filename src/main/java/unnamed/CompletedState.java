/*
 * Immutable record stored as a continuation's state when it was resumed together with a
 * cancellation handler. ContinuationImpl passes null for idempotentResume and reads result back
 * out through valueOf. toString leaves out the handler.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The state of a continuation resumed with result together with an onCancellation callback;
 * idempotentResume is the token of an idempotent resume, or null.
 */
public final class CompletedState {
    public final Object result;
    public final Function1 onCancellation;
    public final Object idempotentResume;

    public CompletedState(Object result, Function1 onCancellation, Object idempotentResume) {
        this.result = result;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
    }

    @Override
    public String toString() {
        return "CompletedState(result=" + result + ", idempotentResume=" + idempotentResume + ")";
    }
}
