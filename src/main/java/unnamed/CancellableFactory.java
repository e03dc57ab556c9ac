/*
 * Only forwards to PrintUtils.tryResumeState, keeping that call behind one named static entry
 * point.
 */
package unnamed;

/**
 * Makes the cancellable continuation a suspending call resumes.
 */
public final class CancellableFactory {
    private CancellableFactory() {
    }

    public static CancellableCall tryResumeState(TaskContinuation continuation) {
        return PrintUtils.tryResumeState(continuation);
    }
}
