/*
 * Saves the local state of PrinterJobDriver.sendJob across suspensions. invokeSuspend stores the
 * resumed value, marks the label, and re-enters sendJob with this frame so it resumes where it
 * stopped.
 */
package unnamed;

public final class ReadContinuation extends Continuation2 {
    public byte[] buffer;
    public final PrinterJobDriver driver;
    public PrintContext transport;
    public AutoCloseable writer;
    public Object result;
    public int label;
    public PrinterConfig config;
    public int intSlot0;
    public int intSlot1;

    public ReadContinuation(PrinterJobDriver printerJobDriver, Continuation2 continuation) {
        super(continuation);
        this.driver = printerJobDriver;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws Exception {
        this.result = obj;
        // Setting the sign bit tells sendJob it is resuming with an existing frame rather than
        // starting a new call.
        this.label |= Integer.MIN_VALUE;
        return this.driver.sendJob(null, null, 0, this);
    }
}
