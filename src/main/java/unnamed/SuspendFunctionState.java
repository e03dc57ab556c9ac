/*
 * Holds the locals and resume label that getPrinterStatus keeps across suspensions. invokeSuspend
 * stores the value it is resumed with and re-enters getPrinterStatus with this frame.
 */
package unnamed;

import android.content.Context;

// Continuation state for PrinterChannelHandler.getPrinterStatus.
public final class SuspendFunctionState extends ContinuationFrame {
    public AutoCloseable closeable;
    public Context context;
    public long startTime;
    public Object result;
    public int label;
    public final PrinterChannelHandler owner;
    public PrinterCheckResource resource;

    public SuspendFunctionState(PrinterChannelHandler printerChannelHandler, ContinuationFrame continuation) {
        super(continuation);
        this.owner = printerChannelHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the label as belonging to a resumed frame, while the lower
        // bits keep the step reached.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getPrinterStatus(null, null, this);
    }
}
