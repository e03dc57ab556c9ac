/*
 * Drives startDiscovery and stopDiscovery through the UI bridge for the usb, ble, bt_classic and
 * network sources. Fake devices are placed in Robolectric's shadows by text commands run through
 * DeviceCommands. discover clears the recorded UI events, starts a scan, feeds in the device
 * lines, runs the main looper and returns what arrived. The last test checks that stopDiscovery,
 * and the stop 15 seconds after a start, release every scanner, receiver, lock and listener.
 */
package com.kt.solutions.ktprintservice.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.kt.solutions.ktprintservice.DeviceCommands;
import com.kt.solutions.ktprintservice.TestUi;
import com.kt.solutions.stubs.dart.DartUi;

import java.time.Duration;
import java.util.List;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** startDiscovery / stopDiscovery through PrintBridge, with the devices in Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySourcesTest {
    /**
     * Records every event the app posts to the UI, in order.
     */
    private final DartUi ui = TestUi.start();
    /**
     * Each command line run through it adds or changes a shadowed device, or marks a scan event
     * such as a finished Bluetooth scan.
     */
    private final DeviceCommands device = new DeviceCommands();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts discovery of the source, lets the devices appear, and returns the events since the last call. */
    private List<Object> discover(String source, String... devices) throws Exception {
        // Clearing first means the returned list holds only this scan's events, even when one test
        // calls discover several times.
        ui.events().clear();
        TestUi.call(ui, "startDiscovery", "{\"source\":\"" + source + "\"}");
        // Device lines run after the start call, so they appear as found during the scan rather
        // than already present.
        for (String each : devices) device.run(each, System.out);
        // Events are posted to the main looper and only arrive once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return ui.events();
    }

    /**
     * org.json's tokener accepts the relaxed text used below, with unquoted keys and single-quoted
     * strings. DartUi.fromJson then turns it into the same kind of maps and lists the UI receives,
     * so equality compares like with like.
     */
    static Object json(String text) throws Exception {
        return DartUi.fromJson(new JSONTokener(text).nextValue());
    }

    @Test
    public void usbReportsEveryAttachedDeviceThenDone() throws Exception {
        // Fields map to deviceName, vendorId and productId in hex, class, permission, name and
        // manufacturer. For example, 0x0416 = 4·256+22 = 1046 and 0x5011 = 20497. Devices attached
        // before the scan are all listed, and then done follows.
        device.run("usb /dev/bus/usb/001/002 0x0416 0x5011 printer denied \"Receipt 80\" Acme", System.out);
        device.run("usb /dev/bus/usb/001/003 0x04b8 0x0202 other granted Label Initech", System.out);
        assertEquals(json("[{source:usb,kind:device,device:{name:'Receipt 80',deviceName:'/dev/bus/usb/001/002',vendorId:1046,productId:20497,"
                + "manufacturer:Acme,hasPermission:false,isPrinterClass:true}},"
                + "{source:usb,kind:device,device:{name:Label,deviceName:'/dev/bus/usb/001/003',vendorId:1208,productId:514,"
                + "manufacturer:Initech,hasPermission:true,isPrinterClass:false}},{source:usb,kind:done}]"), discover("usb"));
    }

    @Test
    public void bleReportsEachDeviceOnceAndAnErrorWhenBluetoothIsOff() throws Exception {
        // With the adapter off, the only event is an error, with no done after it.
        assertEquals(json("[{source:ble,kind:error,message:'Bluetooth is off or unavailable'}]"), discover("ble"));
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // The third line repeats address …:01 with rssi -50, but no second event appears: each
        // address is reported once, keeping the first rssi of -48. The short 16-bit UUID 18f0
        // comes out expanded into the Bluetooth base UUID.
        assertEquals(json("[{source:ble,kind:device,device:{name:'BLE Printer',address:'00:11:22:33:44:01',rssi:-48,services:['000018f0-0000-1000-8000-00805f9b34fb']}},"
                        + "{source:ble,kind:device,device:{name:Tag,address:'00:11:22:33:44:02',rssi:-70,services:[]}}]"),
                discover("ble", "ble 00:11:22:33:44:01 \"BLE Printer\" -48 18f0",
                        "ble 00:11:22:33:44:02 Tag -70", "ble 00:11:22:33:44:01 \"BLE Printer\" -50"));
    }

    @Test
    public void bluetoothClassicReportsBondedThenFoundDevicesThenDone() throws Exception {
        assertEquals(json("[{source:bt_classic,kind:error,message:'Bluetooth is off or unavailable'}]"), discover("bt_classic"));
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // The CONNECT grant is in place before the scan, and the bonded list appears in the
        // expected events.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // A bonded device is reported first, with bonded true and a null rssi. Its trailing
        // "printer" field gives likelyPrinter true, where the found phone without that field gets
        // false.
        device.run("bonded 66:55:44:33:22:01 Printer printer", System.out);
        // "finished" ends the classic scan, which is why done follows the found device.
        assertEquals(json("[{source:bt_classic,kind:device,device:{name:Printer,address:'66:55:44:33:22:01',bonded:true,rssi:null,likelyPrinter:true}},"
                        + "{source:bt_classic,kind:device,device:{name:Phone,address:'AA:BB:CC:DD:EE:02',bonded:false,rssi:-80,likelyPrinter:false}},"
                        + "{source:bt_classic,kind:done}]"),
                discover("bt_classic", "found AA:BB:CC:DD:EE:02 Phone -80", "finished"));
    }

    @Test
    public void networkResolvesFoundServicesIntoDevicesAndSkipsIpv6() throws Exception {
        // TXT keys map as follows: ty or the parenthesised product gives the model, usb_MFG gives
        // the manufacturer, Color=T gives color, and a pdl list containing application/pdf gives
        // pdf. rp sets the path, with //ipp/secure collapsing to /ipp/secure and q1 becoming /q1.
        // The type picks ipp, ipps or lpd. The ::1 service yields no device, and the network
        // source sends no done event.
        assertEquals(json("[{source:network,kind:device,device:{name:Office,host:'127.0.0.1',port:631,kind:ipp,path:'/ipp/print',model:'Laser 100',"
                        + "manufacturer:Acme,color:true,duplex:true,pdf:true}},"
                        + "{source:network,kind:device,device:{name:Secure,host:'127.0.0.1',port:443,kind:ipps,path:'/ipp/secure',model:'Inkjet 5',"
                        + "manufacturer:'',color:false,duplex:false,pdf:false}},"
                        + "{source:network,kind:device,device:{name:Queue,host:'127.0.0.1',port:515,kind:lpd,path:'/q1',model:'',"
                        + "manufacturer:'',color:false,duplex:false,pdf:false}}]"),
                discover("network",
                        "nsd Office _ipp._tcp 127.0.0.1 631 ty=\"Laser 100\" usb_MFG=Acme Color=T Duplex=T pdl=application/pdf,image/urf",
                        "nsd V6 _ipp._tcp ::1 631",
                        "nsd Secure _ipps._tcp 127.0.0.1 443 rp=//ipp/secure product=\"(Inkjet 5)\" Color=F",
                        "nsd Queue _printer._tcp 127.0.0.1 515 rp=q1"));
    }

    @Test
    public void stopDiscoveryAndTheFifteenSecondStopEndEveryScan() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);

        discover("ble");
        // One LE scan callback is registered while scanning, and stopDiscovery removes it.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        TestUi.call(ui, "stopDiscovery", "");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        discover("bt_classic");
        // At 14.9 seconds the classic scan and its ACTION_FOUND receiver are still active. The
        // next 100 ms reaches 15 seconds, and both end with no stop call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_900));
        assertTrue(adapter.isDiscovering() && shadowOf(app).hasReceiverForIntent(found));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(adapter.isDiscovering() || shadowOf(app).hasReceiverForIntent(found));

        discover("network");
        // A network scan holds exactly one Wi-Fi lock. After 15 seconds the lock is released and
        // no _ipp._tcp discovery listener remains.
        assertEquals(1, shadowOf(app.getSystemService(WifiManager.class)).getActiveLockCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, shadowOf(app.getSystemService(WifiManager.class)).getActiveLockCount());
        assertNull(shadowOf(app.getSystemService(NsdManager.class)).getDiscoveryListeners("_ipp._tcp"));
    }
}
