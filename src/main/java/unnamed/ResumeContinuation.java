/*
 * A continuation that keeps the handler, the result and label between suspensions, and resumes by
 * calling Timeouts.awaitResult again.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ResumeContinuation extends Continuation2 {
    public PermissionResultHandler handler;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so the lower 31 bits of label stay
        // as they were.
        this.label |= Integer.MIN_VALUE;
        return Timeouts.awaitResult(null, null, this);
    }

    public ResumeContinuation(Continuation continuation) {
        super(continuation);
    }
}
