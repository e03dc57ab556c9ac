package unnamed;

/**
 * A continuation a CancellableCall resumes once it is resumed or cancelled.
 */
public interface ContinuationBase extends kotlin.coroutines.Continuation<Object> {
}
