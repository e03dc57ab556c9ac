package unnamed;

/**
 * A continuation PrintUtils.tryResumeState makes a PendingContinuation for.
 */
public interface TaskContinuation extends ContinuationBase {
}
