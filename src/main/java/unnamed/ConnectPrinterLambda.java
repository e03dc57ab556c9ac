/*
 * Runs one of three printer-connection coroutine bodies chosen by variant: 0 opens a Bluetooth LE
 * GATT connection to a given device, 1 opens an RFCOMM socket to a classic Bluetooth printer, and
 * any other value opens a TCP socket to a network printer. invoke builds a fresh instance through
 * create and runs its invokeSuspend with Unit at once. Variants 1 and 2 keep the calling scope in
 * target and store the opened socket on the printer object, so a later run reuses a live
 * connection. Failures in those two variants are thrown as PrinterException2 carrying a
 * PrinterErrorKind.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ConnectPrinterLambda extends AbstractLambda implements Function2 {
    /**
     * Chooses the body in create and invokeSuspend: 0, 1, or any other value, which behaves as
     * variant 2.
     */
    public final int variant;
    /**
     * For variant 0 this is the BluetoothDevice to connect; for variants 1 and 2 it stays null
     * until create stores the coroutine scope here.
     */
    public Object target;
    /**
     * Cast to BluetoothPrinterConnection, BluetoothPrinter or NetworkPrinter depending on variant;
     * an object of the wrong type fails with ClassCastException in create or invokeSuspend.
     */
    public final PrintContext printer;

    /**
     * Always builds variant 0; variants 1 and 2 can only come from the other constructor.
     */
    public ConnectPrinterLambda(BluetoothDevice bluetoothDevice, BluetoothPrinterConnection bluetoothPrinterConnection, Continuation continuation) {
        super(continuation);
        this.variant = 0;
        this.target = bluetoothDevice;
        this.printer = bluetoothPrinterConnection;
    }

    /**
     * Leaves target null; for variants 1 and 2, create fills it with the scope before
     * invokeSuspend runs.
     */
    public ConnectPrinterLambda(PrintContext printContext, Continuation continuation, int variant) {
        super(continuation);
        this.variant = variant;
        this.printer = printContext;
    }

    /**
     * Variant 0 returns what invokeSuspend produced, the GATT handle, while variants 1 and 2
     * discard that value and return Unit.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (i) {
            case 0:
                return ((ConnectPrinterLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 1:
                ((ConnectPrinterLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((ConnectPrinterLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    /**
     * Returns a new instance and leaves this one unchanged; only variant 0 carries target over,
     * while variants 1 and 2 put the given scope there.
     */
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new ConnectPrinterLambda((BluetoothDevice) this.target, (BluetoothPrinterConnection) this.printer, continuation);
            case 1:
                ConnectPrinterLambda connectPrinterLambda = new ConnectPrinterLambda((BluetoothPrinter) this.printer, continuation, 1);
                connectPrinterLambda.target = scope;
                return connectPrinterLambda;
            default:
                ConnectPrinterLambda connectPrinterLambda2 = new ConnectPrinterLambda((NetworkPrinter) this.printer, continuation, 2);
                connectPrinterLambda2.target = scope;
                return connectPrinterLambda2;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                PrintUtils.unwrapThrowable(result);
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.target;
                BluetoothPrinterConnection bluetoothPrinterConnection = (BluetoothPrinterConnection) this.printer;
                // autoConnect is false, so this is a direct connection attempt; the transport is
                // BluetoothDevice.TRANSPORT_LE.
                return bluetoothDevice.connectGatt(bluetoothPrinterConnection.context, false, bluetoothPrinterConnection.gattCallback, BluetoothDevice.TRANSPORT_LE);
            case 1:
                // UNAVAILABLE is the default kind for this variant's failures that are not about
                // permission, missing hardware or a timeout.
                PrinterErrorKind printerErrorKind = PrinterErrorKind.UNAVAILABLE;
                CoroutineScope coroutineScope = (CoroutineScope) this.target;
                PrintUtils.unwrapThrowable(result);
                BluetoothSocket bluetoothSocket = ((BluetoothPrinter) this.printer).socket;
                // A socket that is already connected is reused, and the body returns Unit without
                // any checks; only a missing or disconnected socket leads to the checks and the
                // connection below.
                if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
                    BluetoothPrinter bluetoothPrinter = (BluetoothPrinter) this.printer;
                    // The checks run in this order: permission, Bluetooth service, adapter,
                    // enabled state, address format; the first one that fails decides the error
                    // kind and the message.
                    if (!Bytes.hasPermission(bluetoothPrinter.context)) {
                        throw new PrinterException2(PrinterErrorKind.PERMISSION, "Bluetooth permission not granted");
                    }
                    Object systemService = bluetoothPrinter.context.getSystemService(Context.BLUETOOTH_SERVICE);
                    // A null service, or one that is not a BluetoothManager, is reported the same
                    // way as a missing adapter, as UNSUPPORTED.
                    BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
                    if (bluetoothManager == null) {
                        throw new PrinterException2(PrinterErrorKind.UNSUPPORTED, "This device has no Bluetooth");
                    }
                    BluetoothAdapter adapter = bluetoothManager.getAdapter();
                    if (adapter == null) {
                        throw new PrinterException2(PrinterErrorKind.UNSUPPORTED, "This device has no Bluetooth");
                    }
                    if (!adapter.isEnabled()) {
                        throw new PrinterException2(printerErrorKind, "Bluetooth is turned off");
                    }
                    if (!BluetoothAdapter.checkBluetoothAddress(bluetoothPrinter.address)) {
                        throw new PrinterException2(printerErrorKind, "Invalid Bluetooth address ".concat(bluetoothPrinter.address));
                    }
                    BluetoothDevice remoteDevice = adapter.getRemoteDevice(bluetoothPrinter.address);
                    // A failure to cancel discovery is ignored, so the connection attempt still
                    // goes ahead.
                    try {
                        adapter.cancelDiscovery();
                    } catch (Throwable th) {
                    }
                    remoteDevice.getClass();
                    Object uuids;
                    // getUuids can return null or throw; both cases, including the Failure set in
                    // the catch, end up as an empty list of advertised UUIDs.
                    try {
                        ParcelUuid[] parcelUuidArr = remoteDevice.getUuids();
                        if (parcelUuidArr != null) {
                            ArrayList arrayList = new ArrayList(parcelUuidArr.length);
                            for (ParcelUuid parcelUuid : parcelUuidArr) {
                                arrayList.add(parcelUuid.getUuid());
                            }
                            uuids = arrayList;
                        } else {
                            uuids = null;
                        }
                    } catch (Throwable th1) {
                        uuids = new Failure(th1);
                    }
                    if (uuids instanceof Failure) {
                        uuids = null;
                    }
                    Collection<UUID> advertisedUuids = (List) uuids;
                    if (advertisedUuids == null) {
                        advertisedUuids = EmptyList.INSTANCE;
                    }
                    // The candidates are the SPP UUID plus every advertised UUID; an advertised
                    // copy of the SPP UUID is not removed, so that UUID can be tried twice.
                    Collection<UUID> sppUuid = Endpoints.listOfUuid(BluetoothPrinter.SPP_UUID);
                    ArrayList candidateUuids = new ArrayList(advertisedUuids.size() + sppUuid.size());
                    candidateUuids.addAll(sppUuid);
                    candidateUuids.addAll(advertisedUuids);
                    Exception lastFailure = null;
                    // Shuffling makes the order random, so SPP is not sure to be tried first; each
                    // UUID gets up to two attempts, secure first and then insecure, so a device
                    // that advertises two UUIDs gives three candidates and at most six attempts.
                    for (UUID uuid : (List<UUID>) ListUtils.shuffled(candidateUuids)) {
                        // Checked once for each UUID, so cancelling the scope stops the loop
                        // before the next UUID, not in the middle of an attempt.
                        Endpoints.ensureActive(coroutineScope.getContext());
                        for (boolean secure : new boolean[]{true, false}) {
                            Object created;
                            try {
                                if (secure) {
                                    created = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                                } else {
                                    created = remoteDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                                }
                            } catch (Throwable th2) {
                                created = new Failure(th2);
                            }
                            // A socket that cannot be created is skipped, and lastFailure is not
                            // changed.
                            if (created instanceof Failure) {
                                created = null;
                            }
                            BluetoothSocket socket = (BluetoothSocket) created;
                            if (socket != null) {
                                try {
                                    // The socket is stored only after attachSocket succeeds, and
                                    // the first success returns at once, leaving both loops.
                                    BluetoothPrinter.attachSocket(bluetoothPrinter, socket);
                                    bluetoothPrinter.socket = socket;
                                    return unit;
                                } catch (Exception e) {
                                    lastFailure = e;
                                }
                                try {
                                    socket.close();
                                } catch (Throwable th3) {
                                }
                            }
                        }
                    }
                    // The kind is TIMEOUT only when the last failure was a
                    // BluetoothTimeoutException. If no socket could ever be created, lastFailure is
                    // null and the kind is UNAVAILABLE.
                    throw new PrinterException2(lastFailure instanceof BluetoothTimeoutException ? PrinterErrorKind.TIMEOUT : printerErrorKind, "Could not connect to Bluetooth printer " + bluetoothPrinter.address + " \u2014 is it on, in range and paired?", lastFailure);
                }
                return unit;
            default:
                PrinterErrorKind printerErrorKind2 = PrinterErrorKind.UNAVAILABLE;
                CoroutineScope coroutineScope2 = (CoroutineScope) this.target;
                PrintUtils.unwrapThrowable(result);
                NetworkPrinter networkPrinter = (NetworkPrinter) this.printer;
                Socket socket = networkPrinter.socket;
                // A new socket is opened when there is none, when it never connected or when it
                // has been closed; a live socket is kept and Unit is returned.
                if (socket == null || !socket.isConnected() || socket.isClosed()) {
                    Socket socket2 = new Socket();
                    try {
                        // TCP_NODELAY sends small writes at once instead of holding them back to
                        // combine them, and keep-alive probes a link that has gone idle.
                        socket2.setTcpNoDelay(true);
                        socket2.setKeepAlive(true);
                        // If the host cannot be resolved, the InetSocketAddress stays unresolved
                        // and connect throws UnknownHostException inside this try; the timeout is
                        // connectTimeout in milliseconds, where zero means no limit.
                        socket2.connect(new InetSocketAddress(networkPrinter.host, networkPrinter.port), networkPrinter.connectTimeout);
                        // After connecting, each read blocks for at most 3000 ms and then throws
                        // SocketTimeoutException.
                        socket2.setSoTimeout(3000);
                        // The field is set only after every step above has succeeded, so a failed
                        // attempt leaves the previous socket value in place.
                        networkPrinter.socket = socket2;
                    } catch (Exception e2) {
                        // The socket is closed before the error is mapped, and a failure on close
                        // is ignored, so the original exception is the one reported.
                        try {
                            socket2.close();
                        } catch (Throwable th4) {
                        }
                        int i2 = networkPrinter.port;
                        String str = networkPrinter.host;
                        // SocketTimeoutException maps to TIMEOUT, ConnectException to
                        // CONNECTION_REFUSED, an unknown host or no route to UNAVAILABLE, and
                        // anything else to IO with the original message; for example, a port with
                        // nothing listening gives ConnectException and the "Connection refused by
                        // host:port" message.
                        if (e2 instanceof SocketTimeoutException) {
                            throw new PrinterException2(PrinterErrorKind.TIMEOUT, "Timed out connecting to " + str + ":" + i2, e2);
                        } else if (e2 instanceof ConnectException) {
                            throw new PrinterException2(PrinterErrorKind.CONNECTION_REFUSED, "Connection refused by " + str + ":" + i2 + " \u2014 check the IP and port", e2);
                        } else if (e2 instanceof UnknownHostException) {
                            throw new PrinterException2(printerErrorKind2, "Unknown host ".concat(str), e2);
                        } else if (e2 instanceof NoRouteToHostException) {
                            throw new PrinterException2(printerErrorKind2, "No route to " + str + " \u2014 is the printer on this network?", e2);
                        } else {
                            throw new PrinterException2(PrinterErrorKind.IO, "Cannot reach " + str + ":" + i2 + " (" + e2.getMessage() + ")", e2);
                        }
                    }
                }
                return unit;
        }
    }
}
