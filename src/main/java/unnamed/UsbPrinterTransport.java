/*
 * Printer transport over a USB connection. connect, read and write each run a coroutine job on the
 * IO dispatcher, and those jobs use the shared volatile connection, interface and endpoint fields,
 * so connect must fill them before reads or writes. isReady reports whether the read endpoint is
 * set. close snapshots and clears those fields and then releases the interface and connection.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.Dispatchers;

public final class UsbPrinterTransport implements PrintContext {
    public static final UsbDeviceHelper USB_HELPER = new UsbDeviceHelper(7);
    public volatile UsbDeviceConnection connection;
    public final Context context;
    public final PrinterConfig config;
    /**
     * Also serves as the readiness flag, since isReady checks only this field.
     */
    public volatile UsbEndpoint readEndpoint;
    public final UsbManager usbManager;
    public volatile UsbInterface usbInterface;
    public volatile UsbEndpoint writeEndpoint;

    public UsbPrinterTransport(Context context, PrinterConfig printerConfig) {
        this.context = context;
        this.config = printerConfig;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override // unnamed.PrintContext
    public final Object connect(Continuation continuation) {
        Object objWithContext = Endpoints.withContext(Dispatchers.getIO(), new PrinterSetupCoroutine(this, null, 2), continuation);
        // Any completed value is reduced to Unit unless the call suspended, so callers see only
        // completion.
        return objWithContext == CoroutineSingletons.COROUTINE_SUSPENDED ? objWithContext : Unit.INSTANCE;
    }

    @Override // unnamed.PrintContext, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // Fields are snapshotted and cleared before releasing, so isReady reports false even if a
        // release step throws. Each step swallows its errors, so close never throws and a second
        // call is harmless.
        UsbDeviceConnection usbDeviceConnection = this.connection;
        UsbInterface usbInterface = this.usbInterface;
        this.connection = null;
        this.usbInterface = null;
        this.writeEndpoint = null;
        this.readEndpoint = null;
        // Releasing the interface needs both the interface and an open connection.
        if (usbInterface != null && usbDeviceConnection != null) {
            try {
                usbDeviceConnection.releaseInterface(usbInterface);
            } catch (Throwable ignored) {
            }
        }
        if (usbDeviceConnection != null) {
            try {
                usbDeviceConnection.close();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override // unnamed.PrintContext
    public final boolean isReady() {
        return this.readEndpoint != null;
    }

    @Override // unnamed.PrintContext
    public final Object read(int timeoutMs, Continuation continuation) {
        // Unlike connect and write, the job's value is returned as is.
        return Endpoints.withContext(Dispatchers.getIO(), new ReadJob(this, timeoutMs, null, 2), continuation);
    }

    @Override // unnamed.PrintContext
    public final Object write(byte[] data, int length, Continuation continuation) {
        // length is passed along with data, so only that many bytes of the array are meant to be
        // sent.
        Object objWithContext = Endpoints.withContext(Dispatchers.getIO(), new PrintTransferJob(this, length, data, null, 4), continuation);
        return objWithContext == CoroutineSingletons.COROUTINE_SUSPENDED ? objWithContext : Unit.INSTANCE;
    }
}
