/*
 * Drives permissionStatus, requestPermissions, requestUsbPermission, a USB test print and
 * openPrintSettings through the UI bridge. Calls that open a system dialog stay pending until an
 * "answer" command line, run through DeviceCommands, supplies the user's choice. ask combines
 * these steps and turns an error reply into a thrown StatusException.
 */
package com.kt.solutions.ktprintservice.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.kt.solutions.ktprintservice.DeviceCommands;
import com.kt.solutions.ktprintservice.TestUi;
import com.kt.solutions.stubs.dart.DartUi;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StatusException;

/** permissionStatus, requestPermissions, requestUsbPermission and openPrintSettings through PrintBridge. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * A saved USB printer whose address matches the first device attached in the tests. Its
     * decimal ids, 1046 and 20497, equal the usb line's 0x0416 and 0x5011.
     */
    private static final String USB_PRINTER = "{\"printer\":{\"name\":\"USB\",\"connection\":\"usb\",\"address\":\"/dev/bus/usb/001/002\","
            + "\"usbVendorId\":1046,\"usbProductId\":20497},\"kind\":\"text\"}";
    private final DartUi ui = TestUi.start();
    private final DeviceCommands device = new DeviceCommands();

    /** Sends the call, gives the answer to the dialog it opened, and returns the reply (an error reply is thrown). */
    private Object ask(String method, String arguments, String answer) throws Exception {
        ui.call(method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one pending call after idling shows the call has opened its dialog and is
        // suspended waiting for the answer.
        assertEquals("waits for the answer", 1, ui.pending());
        device.run("answer " + answer, System.out);
        // Polls for up to 10 seconds, idling the main looper every 5 ms, until no call is pending.
        for (long end = System.currentTimeMillis() + 10_000; ui.pending() > 0 && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An error reply is thrown rather than returned, so callers can catch StatusException and
        // read its code.
        if (ui.lastError() != null) throw ui.lastError();
        return ui.lastReply();
    }

    @Test
    public void bluetoothRequestResumesWithTheUsersAnswer() throws Exception {
        assertEquals(Map.of("bluetooth", false), TestUi.call(ui, "permissionStatus", ""));
        // A denial leaves the status false. Only after the granted answer does permissionStatus
        // report true.
        assertEquals(false, ask("requestPermissions", "{\"group\":\"bluetooth\"}", "bluetooth denied"));
        assertEquals(Map.of("bluetooth", false), TestUi.call(ui, "permissionStatus", ""));
        assertEquals(true, ask("requestPermissions", "{\"group\":\"bluetooth\"}", "bluetooth granted"));
        assertEquals(Map.of("bluetooth", true), TestUi.call(ui, "permissionStatus", ""));
    }

    @Test
    public void usbRequestAnswersAsTheSystemDoesAndADetachedDeviceIsAnError() throws Exception {
        device.run("usb /dev/bus/usb/001/002 0x0416 0x5011 printer denied Receipt Acme", System.out);
        device.run("usb /dev/bus/usb/001/003 0x04b8 0x0202 printer denied Label Initech", System.out);
        // The device is found by vendorId and productId here, and by deviceName on the next line.
        // Each result mirrors the dialog answer.
        assertEquals(false, ask("requestUsbPermission", "{\"vendorId\":1046,\"productId\":20497}", "usb /dev/bus/usb/001/002 denied"));
        assertEquals(true, ask("requestUsbPermission", "{\"deviceName\":\"/dev/bus/usb/001/003\"}", "usb /dev/bus/usb/001/003 granted"));
        try {
            // The ids and the path match no attached device, so the call fails with bad_argument
            // and opens no dialog. That is why TestUi.call is used here rather than ask.
            TestUi.call(ui, "requestUsbPermission", "{\"vendorId\":1,\"productId\":2,\"deviceName\":\"/dev/bus/usb/009/009\"}");
            fail();
        } catch (StatusException e) {
            assertEquals("bad_argument", e.code);
        }
    }

    @Test
    public void printPathUsbConnectAsksTheSameWay() throws Exception {
        device.run("usb /dev/bus/usb/001/002 0x0416 0x5011 printer denied Receipt Acme", System.out);
        try {
            // A test print to a USB printer without permission opens the same dialog. Denial fails
            // the print, and the error names the device.
            ask("testPrint", USB_PRINTER, "usb /dev/bus/usb/001/002 denied");
            fail();
        } catch (StatusException e) {
            assertEquals("print_failed: USB permission was denied for Receipt", e.code + ": " + e.getMessage());
        }
    }

    @Test
    public void openPrintSettingsStartsAndroidsPrintSettings() throws Exception {
        // The call only starts an activity, which the shadow records for inspection.
        TestUi.call(ui, "openPrintSettings", "");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Settings.ACTION_PRINT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
