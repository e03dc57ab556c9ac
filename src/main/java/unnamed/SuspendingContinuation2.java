/*
 * A continuation for suspended reads on a BluetoothPrinterConnection: on resume it stores the
 * result, sets a flag in label and calls read(0, this) again on the same connection.
 */
package unnamed;

public final class SuspendingContinuation2 extends Continuation2 {
    public final BluetoothPrinterConnection connection;
    public int savedInt;
    public long savedLong;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set, so the lower bits of label are kept.
        this.label |= Integer.MIN_VALUE;
        return this.connection.read(0, this);
    }

    public SuspendingContinuation2(BluetoothPrinterConnection bluetoothPrinterConnection, Continuation2 continuation) {
        super(continuation);
        this.connection = bluetoothPrinterConnection;
    }
}
