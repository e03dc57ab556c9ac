/*
 * Adds nothing of its own: resumeMode and delegate go straight to CancellableCall.
 */
package unnamed;

/**
 * The cancellable continuation PrintUtils.tryResumeState makes for a TaskContinuation.
 */
public final class PendingContinuation extends CancellableCall {
    public PendingContinuation(int resumeMode, TaskContinuation delegate) {
        super(resumeMode, delegate);
    }
}
