/*
 * Simulates devices and system answers for the console by feeding Robolectric's shadows and
 * sending the broadcasts and callbacks Android would send. run splits the argument text into
 * words, picks a case by the first word and reads the other words by position. answerBluetooth and
 * answerUsb replay the two permission flows. The answered set is shared across calls on this one
 * instance and keeps any listener or permission request from being answered twice.
 */
package com.kt.solutions.ktprintservice;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Console commands that give devices to Robolectric's shadows, and the system's answers to the app
 * (values with spaces go in double quotes; Bluetooth is turned on with "transport bluetooth on"):
 * <pre>
 *   device usb NAME VID PID printer|other granted|denied PRODUCT MANUFACTURER   attach a USB device
 *   device bonded ADDRESS NAME [printer]           a paired classic device
 *   device found ADDRESS NAME RSSI [printer]       classic discovery finds a device (ACTION_FOUND)
 *   device finished                                classic discovery ends (ACTION_DISCOVERY_FINISHED)
 *   device ble ADDRESS NAME RSSI [UUID16...]       a BLE device advertises (service UUIDs like 18f0)
 *   device nsd NAME TYPE HOST PORT [KEY=VALUE...]  a DNS-SD service is found, and resolved when asked
 *   device answer bluetooth granted|denied         the user answers the pending permission dialog
 *   device answer usb NAME granted|denied          the user answers the pending USB permission dialog
 *   device status                                  scans running, locks held, screens opened
 * </pre>
 */
public final class DeviceCommands implements AppConsole.Command {
    /**
     * Holds the NSD resolve listeners and permission requests already answered. The set only
     * grows, so each one is answered at most once for as long as this instance lives.
     */
    private final Set<Object> answered = new HashSet<>();

    @Override
    public void run(String arguments, PrintStream out) throws Exception {
        // A word is a run of characters that are neither spaces nor quotes, and a quoted part
        // inside it may hold spaces; the quotes are then removed. Example: ble X "Desk Printer"
        // -40 18f0 gives ble, X, Desk Printer, -40 and 18f0, and ab"c d"e gives the single word
        // abc de. With no words at all, or a missing positional word, get throws
        // IndexOutOfBoundsException.
        List<String> a = new ArrayList<>();
        for (Matcher m = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+").matcher(arguments); m.find(); ) a.add(m.group().replace("\"", ""));
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        UsbManager usb = app.getSystemService(UsbManager.class);
        // The NSD shadow exposes the discovery and resolve listeners the app registered, which the
        // nsd and status cases read.
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        switch (a.get(0)) {
            case "usb": {
                // One interface (class 7 = printer, 255 = vendor) with a bulk-out and a bulk-in endpoint.
                UsbInterface usbInterface = new UsbInterface(0, 0, null, a.get(4).equals("printer") ? 7 : 255, 1, 2);
                // Endpoint addresses 0x01 and 0x81 share number 1, and the high bit marks the
                // second as device-to-host, as USB numbers directions. Both have type 2 and a
                // 64-byte maximum packet size.
                usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
                // The device gets this single configuration holding the one interface.
                UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
                configuration.setInterfaces(new Parcelable[]{usbInterface});
                // Integer.decode reads VID and PID as decimal or 0x-prefixed hex, so 1208 and
                // 0x04b8 are the same value. The Builder takes the manufacturer (word 7) before
                // the product (word 6). Word 1 becomes the device name, which getDeviceList is
                // keyed by and which answer usb looks up. The final argument says whether the app
                // already holds permission.
                shadowOf(usb).addOrUpdateUsbDevice(new UsbDevice.Builder(a.get(1), Integer.decode(a.get(2)), Integer.decode(a.get(3)), 0, 0, 0,
                        a.get(7), a.get(6), "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                        .build(new IUsbSerialReader.Stub() {
                            @Override
                            public String getSerial(String packageName) {
                                // Every package is answered with an empty serial.
                                return "";
                            }
                        }), a.get(5).equals("granted"));
                break;
            }
            case "bonded": {
                // The copy starts from the devices already bonded, so repeated commands add
                // devices instead of replacing them.
                Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
                bonded.add(classic(a, BluetoothDevice.BOND_BONDED));
                shadowOf(adapter).setBondedDevices(bonded);
                break;
            }
            case "found":
                // The RSSI is put as a short, so a read of the short extra finds it; a value
                // outside -32768 to 32767 throws NumberFormatException.
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, classic(a, BluetoothDevice.BOND_NONE))
                        .putExtra(BluetoothDevice.EXTRA_RSSI, Short.parseShort(a.get(3))));
                break;
            case "finished":
                // Sent with no extras; the app learns only that discovery ended.
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                break;
            case "ble": {
                // Advertising data: the complete local name, then each 16-bit service UUID.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // Each advertising structure is a length byte that counts the type byte and the
                // data, then the type, then the data: name P1 gives 3, 0x09, 'P', '1'. getBytes
                // uses the platform charset, and write keeps only the low 8 bits of the length.
                data.write(a.get(2).getBytes().length + 1);
                data.write(0x09);
                data.writeBytes(a.get(2).getBytes());
                // UUID words are hex and are written low byte first: 18f0 gives 3, 3, 0xf0, 0x18.
                // UUIDs start at word 4, so a command with no UUID words writes none.
                for (String uuid : a.subList(4, a.size())) data.writeBytes(new byte[]{3, 3, (byte) Integer.parseInt(uuid, 16), (byte) (Integer.parseInt(uuid, 16) >> 8)});
                // The device address is word 1, the RSSI is word 3, and the timestamp is
                // System.nanoTime.
                ScanResult result = new ScanResult(ShadowBluetoothDevice.newInstance(a.get(1)), ScanRecord.parseFromBytes(data.toByteArray()),
                        Integer.parseInt(a.get(3)), System.nanoTime());
                // In range from now on: scans started later see it, running scans hear it now.
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) callback.onScanResult(1, result);
                break;
            }
            case "nsd": {
                // The found info carries only the name and type; the host, port and attributes go
                // on the separate resolved info, which is handed over only when resolving.
                NsdServiceInfo found = new NsdServiceInfo();
                found.setServiceName(a.get(1));
                // Listeners are looked up by the type as typed, but the reported type gets a
                // trailing dot, so _ipp._tcp is reported as "_ipp._tcp.".
                found.setServiceType(a.get(2) + ".");
                // When nobody browses the type, the command says so, still builds the resolved
                // info and then finds no resolve listener to call.
                if (nsd.getDiscoveryListeners(a.get(2)) == null) out.println("device: nobody browses " + a.get(2));
                else for (NsdManager.DiscoveryListener listener : nsd.getDiscoveryListeners(a.get(2))) listener.onServiceFound(found);
                NsdServiceInfo resolved = new NsdServiceInfo();
                resolved.setServiceName(a.get(1));
                resolved.setServiceType(a.get(2) + ".");
                // A literal IP address is parsed without a lookup; a host name is resolved now and
                // throws UnknownHostException when it cannot be.
                resolved.setHost(InetAddress.getByName(a.get(3)));
                resolved.setPort(Integer.parseInt(a.get(4)));
                // Each KEY=VALUE splits at its first '=', so note=a=b sets note to a=b; a word
                // without '=' throws ArrayIndexOutOfBoundsException.
                for (String attribute : a.subList(5, a.size())) resolved.setAttribute(attribute.split("=", 2)[0], attribute.split("=", 2)[1]);
                // The app resolves one service at a time: its resolve of this one has started by now.
                List<NsdManager.ResolveListener> resolving = nsd.getResolveListeners(found);
                // A missing listener list counts as empty.
                for (NsdManager.ResolveListener listener : resolving == null ? List.<NsdManager.ResolveListener>of() : resolving) {
                    // answered.add is false for a listener already called, so repeating the
                    // command does not resolve the same request twice.
                    if (answered.add(listener)) listener.onServiceResolved(resolved);
                }
                break;
            }
            case "answer":
                // answer usb looks the device up by the name it was attached under; an unknown
                // name passes null, which answerUsb reports.
                if (a.get(1).equals("bluetooth")) answerBluetooth(a.get(2).equals("granted"), app, out);
                else answerUsb(usb.getDeviceList().get(a.get(2)), a.get(3).equals("granted"), app, usb, out);
                break;
            case "status": {
                List<String> browsing = new ArrayList<>();
                // Only these four service types are checked for browsing.
                for (String type : new String[]{"_ipp._tcp", "_ipps._tcp", "_pdl-datastream._tcp", "_printer._tcp"}) {
                    if (nsd.getDiscoveryListeners(type) != null) browsing.add(type);
                }
                // The BLE scanner is asked for only when Bluetooth is on, because Android gives no
                // scanner otherwise; while off, the scan count shows 0.
                out.println("device: bluetooth " + adapter.isEnabled() + ", ble scans " + (adapter.isEnabled() ? shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size() : 0)
                        + ", classic discovery " + adapter.isDiscovering() + ", nsd browsing " + browsing
                        + ", wifi locks held " + shadowOf(app.getSystemService(WifiManager.class)).getActiveLockCount());
                // getNextStartedActivity removes each intent it returns, so every opened screen is
                // reported once, by its action.
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) out.println("device: screen opened " + started.getAction());
                break;
            }
            default:
                // An unknown first word is reported, not thrown.
                out.println("device: unknown command " + a.get(0));
        }
    }

    private static BluetoothDevice classic(List<String> a, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(a.get(1));
        shadowOf(device).setName(a.get(2));
        // Word 1 is the address and word 2 the name, and the bond state comes from the caller:
        // BOND_BONDED for bonded, BOND_NONE for found. Any word equal to "printer" picks the
        // printer class below.
        shadowOf(device).setBondState(bondState);
        // 0x0680: major class imaging, minor class printer; 0x0200: phone.
        shadowOf(device).setBluetoothClass(new BluetoothClass(a.contains("printer") ? 0x0680 : 0x0200));
        return device;
    }

    /** As Android does once the user answers: the permissions change, then the dialog's result reaches the activity. */
    private void answerBluetooth(boolean granted, Application app, PrintStream out) {
        // Only resumed activities are searched. The first one whose last permission request is not
        // yet answered gets the answer, so a second answer bluetooth finds nothing for the same
        // request.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || !answered.add(request)) continue;
            // The permissions change before the result is delivered, so checks made in the
            // activity's callback already see the new state.
            if (granted) shadowOf(app).grantPermissions(request.requestedPermissions);
            else shadowOf(app).denyPermissions(request.requestedPermissions);
            // Every requested permission gets the same result, granted or denied.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // The result intent carries the permission names and their results. The who string and
            // the request code passed with it route it to this permission request.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // Activity.dispatchActivityResult ends the request and calls onRequestPermissionsResult.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult", from(String.class, "@android:requestPermissions:"),
                    from(int.class, request.requestCode), from(int.class, Activity.RESULT_OK), from(Intent.class, answer), from(String.class, "answer"));
            // Only one request is answered per command.
            return;
        }
        // Reached when no resumed activity has a request left to answer.
        out.println("device: no permission request pending");
    }

    /** As Android's USB service does: record the grant, then send the app's PendingIntent with the answer. */
    private static void answerUsb(UsbDevice device, boolean granted, Application app, UsbManager usb, PrintStream out) throws Exception {
        // The action and package must match the app's registered receiver and its PendingIntent
        // for the lookups below to find them. The wait below allows up to 1000 sleeps of 5 ms,
        // about five seconds.
        Intent request = new Intent("com.kt.solutions.ktprintservice.USB_PERMISSION").setPackage(app.getPackageName());
        // The print path asks from a background thread: give the request a moment to arrive.
        for (int i = 0; i < 1000 && !shadowOf(app).hasReceiverForIntent(request); i++) Thread.sleep(5);
        // FLAG_NO_CREATE only looks up a PendingIntent the app already made for an equal intent,
        // and gives null when there is none.
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, request, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // A missing device, PendingIntent or receiver each give the same message, and nothing is
        // sent.
        if (device == null || pending == null || !shadowOf(app).hasReceiverForIntent(request)) {
            out.println("device: no USB permission request pending for that device");
            return;
        }
        // Permission is granted before the broadcast, so UsbManager.hasPermission is already true
        // when the app's receiver runs; a denial grants nothing.
        if (granted) usb.grantPermission(device);
        // The fill-in intent adds the device and the answer to the app's request intent.
        pending.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }
}
