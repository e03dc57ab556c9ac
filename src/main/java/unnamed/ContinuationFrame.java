/*
 * Adds nothing to Continuation2; it only passes the completion through.
 */
package unnamed;

/** State machine of a suspend function. */
public abstract class ContinuationFrame extends Continuation2 {
    public ContinuationFrame(kotlin.coroutines.Continuation completion) {
        super(completion);
    }
}
