/*
 * Suspension frame for PrinterJobDriver.readStatus, holding that method's locals, such as the
 * three Integer bounds and the counters, across resumptions.
 */
package unnamed;

public final class OffsetCoroutine extends ContinuationFrame {
    public PrintContext context;
    public PrinterChannelHandler handler;
    public Integer lower;
    public Integer middle;
    public Integer upper;
    public int index;
    public int count;
    public Object result;
    public int label;
    public final PrinterJobDriver driver;

    public OffsetCoroutine(PrinterJobDriver driver, ContinuationFrame delegate) {
        super(delegate);
        this.driver = driver;
    }

    @Override
    public final Object invokeSuspend(Object instance) {
        this.result = instance;
        // Sets the sign bit of label, then re-enters readStatus with this frame as its
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return driver.readStatus(null, 0, this);
    }
}
