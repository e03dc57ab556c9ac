/*
 * Suspension frame for PrintTester.runRawTest: its fields keep that method's locals and step label
 * between resumptions, and invokeSuspend re-enters the method with this frame.
 */
package unnamed;

public final class CoroutineRetry extends ContinuationFrame {
    public JobMutex target;
    public byte[] buffer;
    public PrinterConfig printerState;
    public Object result;
    public int label;
    public final PrintTester printTester;

    public CoroutineRetry(PrintTester printTester, ContinuationFrame delegate) {
        super(delegate);
        this.printTester = printTester;
    }

    @Override
    public final Object invokeSuspend(Object instance) throws Exception {
        this.result = instance;
        // Sets the sign bit of label before re-entry.
        this.label |= Integer.MIN_VALUE;
        return this.printTester.runRawTest(null, null, this);
    }
}
