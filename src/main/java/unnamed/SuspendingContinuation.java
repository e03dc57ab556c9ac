/*
 * Resume frame for PrintBridge.testPrint: invokeSuspend stores the result, sets the sign bit of
 * stateFlags, and calls testPrint again with itself.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationFrame {
    public final PrintBridge owner;
    public Object result;
    public String label;
    public int stateFlags;

    public SuspendingContinuation(PrintBridge owner, ContinuationFrame continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        stateFlags |= Integer.MIN_VALUE;
        return owner.testPrint(null, this);
    }
}
