/*
 * A ContinuationImpl with a fixed name, which toString uses, and a getFailure that takes the
 * cancellation cause from the parent's getCause; e.g. toString gives
 * CancellableContinuation(delegate){state}@ followed by Timeouts.hexAddress of this.
 */
package unnamed;

/**
 * A named cancellable continuation; getFailure gives the cause it is cancelled with when its parent
 * job is cancelled.
 */
public class CancellableCall extends ContinuationImpl {
    public CancellableCall(int resumeMode, ContinuationBase delegate) {
        super(resumeMode, delegate);
    }

    public String getName() {
        return "CancellableContinuation";
    }

    public Throwable getFailure(ResultHandler parent) {
        return parent.getCause();
    }

    @Override
    public String toString() {
        return getName() + "(" + delegate + "){" + state + "}@" + Timeouts.hexAddress(this);
    }
}
