package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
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

/**
 * Coroutine body shared by three connect paths, chosen by variant: 0 opens a GATT connection to a
 * device, 1 opens an RFCOMM socket for a BluetoothPrinter, and 2 opens a TCP socket for a
 * NetworkPrinter.
 */
public final class ConnectPrinterLambda extends AbstractLambda implements Function2 {
    public final int variant;
    public Object target;
    public final PrintContext printer;

    public ConnectPrinterLambda(BluetoothDevice bluetoothDevice, BluetoothPrinterConnection bluetoothPrinterConnection, Continuation continuation) {
        super(continuation);
        this.variant = 0;
        this.target = bluetoothDevice;
        this.printer = bluetoothPrinterConnection;
    }

    /**
     * For variants 1 and 2, target stays null here; create() stores the coroutine scope in it.
     */
    public ConnectPrinterLambda(PrintContext printContext, Continuation continuation, int i) {
        super(continuation);
        this.variant = i;
        this.printer = printContext;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                // Only variant 0 hands the body's return value (the GATT object) back to the
                // caller; the other variants always return Unit.
                return ((ConnectPrinterLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 1:
                ((ConnectPrinterLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            default:
                ((ConnectPrinterLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                // Variant 0 carries the device over as its target. Variants 1 and 2 get the scope
                // instead, which invokeSuspend uses for cancellation checks.
                return new ConnectPrinterLambda((BluetoothDevice) this.target, (BluetoothPrinterConnection) this.printer, continuation);
            case 1:
                ConnectPrinterLambda connectPrinterLambda = new ConnectPrinterLambda((BluetoothPrinter) this.printer, continuation, 1);
                connectPrinterLambda.target = obj;
                return connectPrinterLambda;
            default:
                ConnectPrinterLambda connectPrinterLambda2 = new ConnectPrinterLambda((NetworkPrinter) this.printer, continuation, 2);
                connectPrinterLambda2.target = obj;
                return connectPrinterLambda2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                PrintUtils.unwrapThrowable(obj);
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.target;
                BluetoothPrinterConnection bluetoothPrinterConnection = (BluetoothPrinterConnection) this.printer;
                // autoConnect is false, so this is a direct connection attempt; transport 2 is
                // BluetoothDevice.TRANSPORT_LE.
                return bluetoothDevice.connectGatt(bluetoothPrinterConnection.context, false, bluetoothPrinterConnection.gattCallback, 2);
            case 1:
                PrinterErrorKind printerErrorKind = PrinterErrorKind.UNAVAILABLE;
                CoroutineScope coroutineScope = (CoroutineScope) this.target;
                PrintUtils.unwrapThrowable(obj);
                BluetoothSocket bluetoothSocket = ((BluetoothPrinter) this.printer).socket;
                // A socket that is still connected is reused. A new connection is made only when
                // there is none or it has dropped.
                if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
                    BluetoothPrinter bluetoothPrinter = (BluetoothPrinter) this.printer;
                    Object o = BluetoothPrinter.SPP_UUID;
                    // The checks run in this order: permission, Bluetooth service, adapter,
                    // adapter enabled, address format. Each failure throws its own error kind
                    // before any socket is created.
                    if (!Bytes.hasPermission(bluetoothPrinter.context)) {
                        throw new PrinterException2(PrinterErrorKind.PERMISSION, "Bluetooth permission not granted");
                    }
                    Object systemService = bluetoothPrinter.context.getSystemService("bluetooth");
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
                    try {
                        // Running discovery slows RFCOMM connects, so it is stopped first; a
                        // failure to stop it is ignored.
                        adapter.cancelDiscovery();
                    } catch (Throwable th) {
                    }
                    remoteDevice.getClass();
                    Object uuids;
                    try {
                        // If getUuids returns null or throws, the result is an empty list rather
                        // than an error.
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
                    Collection<UUID> list = (List) uuids;
                    if (list == null) {
                        list = EmptyList.INSTANCE;
                    }
                    // The SPP UUID is added before the advertised ones, but the list is shuffled,
                    // so neither order nor uniqueness holds. SPP can appear twice if the device
                    // also advertises it.
                    Collection<UUID> listOfUuid = Endpoints.listOfUuid(BluetoothPrinter.SPP_UUID);
                    ArrayList arrayList2 = new ArrayList(list.size() + listOfUuid.size());
                    arrayList2.addAll(listOfUuid);
                    arrayList2.addAll(list);
                    Exception exc = null;
                    for (UUID uuid : (List<UUID>) ListUtils.shuffled(arrayList2)) {
                        // Cancellation is checked before each UUID, so a cancelled scope stops the
                        // loop between attempts.
                        Endpoints.ensureActive(coroutineScope.getContext());
                        // Each UUID is tried with a secure socket first, then an insecure one; a
                        // socket that cannot be created is skipped.
                        for (boolean z : new boolean[]{true, false}) {
                            Object runCatching;
                            try {
                                if (z) {
                                    runCatching = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                                } else {
                                    runCatching = remoteDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                                }
                            } catch (Throwable th2) {
                                runCatching = new Failure(th2);
                            }
                            if (runCatching instanceof Failure) {
                                runCatching = null;
                            }
                            BluetoothSocket bluetoothSocket2 = (BluetoothSocket) runCatching;
                            if (bluetoothSocket2 != null) {
                                try {
                                    // The first socket that attaches is stored and returned. A
                                    // socket that fails is closed, and only its exception is kept,
                                    // so only the last failure is reported.
                                    BluetoothPrinter.attachSocket(bluetoothPrinter, bluetoothSocket2);
                                    bluetoothPrinter.socket = bluetoothSocket2;
                                    return unit;
                                } catch (Exception e) {
                                    exc = e;
                                }
                                try {
                                    bluetoothSocket2.close();
                                } catch (Throwable th3) {
                                }
                            }
                        }
                    }
                    // The kind is TIMEOUT only when the last failure was a
                    // BluetoothTimeoutException. If no socket could ever be created, exc is null
                    // and the kind is UNAVAILABLE.
                    throw new PrinterException2(exc instanceof BluetoothTimeoutException ? PrinterErrorKind.TIMEOUT : printerErrorKind, "Could not connect to Bluetooth printer " + bluetoothPrinter.address + " \u2014 is it on, in range and paired?", exc);
                }
                return unit;
            default:
                PrinterErrorKind printerErrorKind2 = PrinterErrorKind.UNAVAILABLE;
                CoroutineScope coroutineScope2 = (CoroutineScope) this.target;
                PrintUtils.unwrapThrowable(obj);
                Socket socket = ((NetworkPrinter) this.printer).socket;
                // A reconnect happens when there is no socket, it never connected, or it has been
                // closed.
                if (socket == null || !socket.isConnected() || socket.isClosed()) {
                    Socket socket2 = new Socket();
                    try {
                        // These options are set on the fresh socket before connect, so they apply
                        // from the first byte.
                        socket2.setTcpNoDelay(true);
                        socket2.setKeepAlive(true);
                        // connectTimeout limits only the connect; reads afterwards time out after
                        // 3000 ms.
                        socket2.connect(new InetSocketAddress(((NetworkPrinter) this.printer).host, ((NetworkPrinter) this.printer).port), ((NetworkPrinter) this.printer).connectTimeout);
                        socket2.setSoTimeout(3000);
                        ((NetworkPrinter) this.printer).socket = socket2;
                    } catch (Exception e2) {
                        try {
                            // On any failure only the new socket is closed; the printer's socket
                            // field is left as it was.
                            socket2.close();
                        } catch (Throwable th4) {
                        }
                        int i2 = ((NetworkPrinter) this.printer).port;
                        String str = ((NetworkPrinter) this.printer).host;
                        // Each exception type maps to its own error kind. Unknown host and no
                        // route both give UNAVAILABLE; anything else gives IO with the cause's
                        // message.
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
