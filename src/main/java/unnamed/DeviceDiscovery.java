/*
 * Turns Bluetooth and NSD findings into ordered event maps, which postEvent hands to a main-looper
 * Handler as EventPost runnables. NSD services waiting to be resolved sit in resolveQueue, and
 * resolveNextService starts a resolve only while the volatile resolving flag is clear, giving each
 * call a new PrinterResolveListener. Scan state lives in leScanCallback, discoveryReceiver,
 * nsdListeners and multicastLock. stopDiscovery cancels the pending stopRunnable and then releases
 * and clears each of these in turn.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Unit;

/** Discovers Bluetooth and network service devices and posts the results on the main thread. */
public final class DeviceDiscovery {
    public final Context context;
    public final DiscoveryCallback callback;
    /**
     * Bound to the main looper, so each posted event runs on the main thread whatever thread
     * produced it.
     */
    public final Handler handler;
    /**
     * NsdManager.DiscoveryListener objects for active service discovery; stopDiscovery stops each
     * one and then empties the list.
     */
    public final ArrayList nsdListeners;
    /**
     * NsdServiceInfo entries waiting for resolveNextService, which takes them in arrival order.
     */
    public final ConcurrentLinkedQueue resolveQueue;
    /**
     * True from the moment a resolveService call is started; volatile so that a reset made on one
     * thread is seen by resolveNextService on another.
     */
    public volatile boolean resolving;
    public BleScanCallback leScanCallback;
    public PrinterBroadcastReceiver discoveryReceiver;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Built around this instance; stopDiscovery removes any pending post of it from the handler.
     */
    public final StopRunnable stopRunnable;

    public DeviceDiscovery(Context context, DiscoveryCallback callback) {
        this.context = context;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.nsdListeners = new ArrayList();
        this.resolveQueue = new ConcurrentLinkedQueue();
        this.stopRunnable = new StopRunnable(0, this);
    }

    /**
     * Returns without doing anything when a resolve is already marked in progress or the queue is
     * empty; otherwise it polls the head service and resolves it.
     */
    public static final void resolveNextService(DeviceDiscovery discovery, NsdManager manager) {
        NsdServiceInfo nsdServiceInfo;
        if (discovery.resolving || (nsdServiceInfo = (NsdServiceInfo) discovery.resolveQueue.poll()) == null) {
            return;
        }
        // Set before the call, so any call arriving meanwhile sees the flag and returns without
        // starting a second resolve.
        discovery.resolving = true;
        Object result;
        try {
            manager.resolveService(nsdServiceInfo, new PrinterResolveListener(discovery, manager));
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = new FailedResult(th);
        }
        // If resolveService threw, the flag is cleared so a later call can take the next queued
        // service; the service that failed is not put back in the queue.
        if (ResultUtils.exceptionOrNull(result) != null) {
            discovery.resolving = false;
        }
    }

    /**
     * Bits 4 and 8 of omitMask replace device and message with null. For example, omitMask=8 keeps
     * the device map but drops the message.
     */
    public static void postEvent(DeviceDiscovery discovery, String source, String kind, Map device, String message, int omitMask) {
        if ((omitMask & 4) != 0) {
            device = null;
        }
        if ((omitMask & 8) != 0) {
            message = null;
        }
        discovery.getClass();
        // source and kind always come first, and LinkedHashMap keeps insertion order, so device
        // and then message follow only when present.
        AttributeGroup[] attributeGroupArr = {new AttributeGroup("source", source), new AttributeGroup("kind", kind)};
        Map event = new LinkedHashMap(MapUtils.capacityFor(2));
        for (int i2 = 0; i2 < 2; i2++) {
            AttributeGroup attributeGroup = attributeGroupArr[i2];
            event.put(attributeGroup.key, attributeGroup.value);
        }
        // A null device, whether passed in or cleared by bit 4, adds no key at all rather than a
        // null value.
        if (device != null) {
            event.put("device", device);
        }
        if (message != null) {
            event.put("message", message);
        }
        // The map is delivered later on the main thread, so the event has not been handled by the
        // time postEvent returns.
        discovery.handler.post(new EventPost(0, discovery, event));
    }

    /**
     * Decodes a TXT-record attribute as UTF-8 and returns null when the key is absent or has no
     * value.
     */
    public static final String getAttributeString(NsdServiceInfo nsdServiceInfo, String key) {
        byte[] value = (byte[]) nsdServiceInfo.getAttributes().get(key);
        if (value != null) {
            return new String(value, StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * Reports a classic Bluetooth device. The class and name lookups are wrapped so that a
     * throwing call only blanks that value instead of aborting the report.
     */
    public final void reportBluetoothDevice(BluetoothDevice bluetoothDevice, Integer rssi, boolean bonded) {
        Object obj;
        try {
            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
            if (bluetoothClass != null) {
                obj = Integer.valueOf(bluetoothClass.getMajorDeviceClass());
            } else {
                obj = null;
            }
        } catch (Throwable th) {
            obj = new FailedResult(th);
        }
        // A thrown exception and a missing class both give null, which makes likelyPrinter false.
        Integer majorClass = (Integer) (obj instanceof FailedResult ? null : obj);
        Object name;
        try {
            name = bluetoothDevice.getName();
        } catch (Throwable th) {
            name = new FailedResult(th);
        }
        String str = (String) (!(name instanceof FailedResult) ? name : null);
        // A failed or null name becomes "", so the name entry is always a String.
        if (str == null) {
            str = "";
        }
        AttributeGroup attributeGroup = new AttributeGroup("name", str);
        // Unlike the class and name lookups, getAddress is not wrapped, so an exception here
        // reaches the caller.
        String address = bluetoothDevice.getAddress();
        AttributeGroup attributeGroup2 = new AttributeGroup("address", address);
        AttributeGroup attributeGroup3 = new AttributeGroup("bonded", Boolean.valueOf(bonded));
        AttributeGroup attributeGroup4 = new AttributeGroup("rssi", rssi);
        // Major device class 0x600 is "imaging", which covers printers.
        AttributeGroup attributeGroup5 = new AttributeGroup("likelyPrinter", Boolean.valueOf(majorClass != null && majorClass.intValue() == BluetoothClass.Device.Major.IMAGING));
        AttributeGroup[] attributeGroupArr = {attributeGroup, attributeGroup2, attributeGroup3, attributeGroup4, attributeGroup5};
        Map mapOf = MapUtils.mapOf(attributeGroupArr);
        // omitMask 8 sets bit 8 only, so message is cleared (it is already null) and the device
        // map is kept because bit 4 is clear.
        postEvent(this, "bt_classic", "device", mapOf, null, 8);
    }

    /**
     * Returns null when the service is missing or is not a BluetoothManager, so each caller
     * null-checks the result.
     */
    public final BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager;
        Object systemService = this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (systemService instanceof BluetoothManager) {
            bluetoothManager = (BluetoothManager) systemService;
        } else {
            bluetoothManager = null;
        }
        if (bluetoothManager != null) {
            return bluetoothManager.getAdapter();
        }
        return null;
    }

    /** Stops every running scan and releases held resources; failures are ignored. */
    public final void stopDiscovery() {
        BluetoothLeScanner bluetoothLeScanner;
        // Removing the scheduled stop first keeps a pending stopRunnable from firing again after
        // this stop.
        this.handler.removeCallbacks(this.stopRunnable);
        PrinterBroadcastReceiver printerBroadcastReceiver = this.discoveryReceiver;
        if (printerBroadcastReceiver != null) {
            try {
                this.context.unregisterReceiver(printerBroadcastReceiver);
            } catch (Throwable th) {
            }
        }
        // Cleared even when unregistering failed, so a later stop does not try to unregister
        // again.
        this.discoveryReceiver = null;
        try {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (Throwable th2) {
        }
        BleScanCallback bleScanCallback = this.leScanCallback;
        if (bleScanCallback != null) {
            try {
                BluetoothAdapter adapter = getBluetoothAdapter();
                if (adapter != null && (bluetoothLeScanner = adapter.getBluetoothLeScanner()) != null) {
                    // stopScan matches the scan by callback, so this must be the same instance
                    // that started it.
                    bluetoothLeScanner.stopScan(bleScanCallback);
                }
            } catch (Throwable th3) {
            }
        }
        this.leScanCallback = null;
        Object systemService = this.context.getSystemService(Context.NSD_SERVICE);
        // Throws NullPointerException if no NSD service is returned; this lookup is outside any
        // try.
        systemService.getClass();
        NsdManager nsdManager = (NsdManager) systemService;
        ArrayList listeners = this.nsdListeners;
        int size = listeners.size();
        int i = 0;
        while (i < size) {
            NsdManager.DiscoveryListener discoveryListener = (NsdManager.DiscoveryListener) listeners.get(i);
            i++;
            // Each listener is stopped in its own try, so one failure does not keep the rest from
            // being stopped.
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Throwable th4) {
            }
        }
        this.nsdListeners.clear();
        this.resolveQueue.clear();
        // Emptying the queue and clearing the flag lets a later discovery start resolving from
        // scratch.
        this.resolving = false;
        try {
            WifiManager.MulticastLock multicastLock = this.multicastLock;
            if (multicastLock != null) {
                // Only a lock that is currently held is released, because releasing an unheld lock
                // throws.
                if (!multicastLock.isHeld()) {
                    multicastLock = null;
                }
                if (multicastLock != null) {
                    multicastLock.release();
                }
            }
        } catch (Throwable th5) {
        }
        this.multicastLock = null;
    }
}
