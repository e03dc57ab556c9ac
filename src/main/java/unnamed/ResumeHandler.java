/*
 * Callback that resumes a pending continuation when an outcome arrives, and always returns Unit.
 */
package unnamed;

import kotlin.Unit;

/** Mode 0 resumes the continuation with the boolean while it is still incomplete; otherwise with Unit. */
public final class ResumeHandler implements Transformer {
    public final int mode;
    public final ContinuationImpl continuation;

    public ResumeHandler(ContinuationImpl continuation, int mode) {
        this.mode = mode;
        this.continuation = continuation;
    }

    @Override
    public final Object transform(Object value) {
        int mode = this.mode;
        Unit result = Unit.INSTANCE;
        ContinuationImpl continuation = this.continuation;
        switch (mode) {
            case 0: {
                Boolean flag = (Boolean) value;
                // Checking the continuation's state first keeps a continuation that has already
                // left the Incomplete state from being resumed again.
                if (ContinuationImpl.stateUpdater.get(continuation) instanceof Incomplete) {
                    continuation.resumeWith(flag);
                }
                return result;
            }

            default: {
                // Any other mode expects a Throwable or null, because the cast fails otherwise.
                // The continuation is then resumed with Unit whatever the value.
                Throwable cause = (Throwable) value;
                continuation.resumeWith(result);
                return result;
            }
        }
    }
}
