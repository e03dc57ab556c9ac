/*
 * Resume frame for cancelJob. invokeSuspend saves the value it is resumed with, sets the sign bit
 * of the label and calls cancelJob again with this frame.
 */
package unnamed;

// Continuation state for IppPrintClient.cancelJob.
public final class SuspendWrapper extends ContinuationFrame {
    public Object result;
    public int label;
    public final IppPrintClient owner;

    public SuspendWrapper(IppPrintClient owner, ContinuationFrame continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.cancelJob(0, this);
    }
}
