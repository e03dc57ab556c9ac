/*
 * One BroadcastReceiver class serves three roles picked by kind: 0 reports Bluetooth classic
 * discovery, 1 delivers a USB permission answer, and any other value finishes a web view activity.
 * target is cast to the type each role needs, so a kind paired with the wrong target fails with
 * ClassCastException when a broadcast arrives.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Build;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class PrinterBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public PrinterBroadcastReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                receiveClassic(context, intent);
                break;
            case 1:
                receiveUsb(context, intent);
                break;
            default:
                receiveWebClose(context, intent);
                break;
        }
    }

    private void receiveClassic(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored, since switching on a null String would throw.
        if (action == null) return;

        switch (action) {
            // The end of discovery is posted as a done event on the bt_classic channel with no
            // device payload.
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED ->
                    DeviceDiscovery.postEvent(
                            (DeviceDiscovery) target,
                            "bt_classic",
                            "done",
                            null,
                            null,
                            12
                    );
            case BluetoothDevice.ACTION_FOUND -> {
                // From API 33 the typed extra lookup goes through IntentExtras; older releases use
                // the untyped getParcelableExtra with a cast.
                BluetoothDevice device = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? IntentExtras.getBluetoothDevice(intent)
                        : (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE marks a missing RSSI extra and is passed on as null rather than
                // as a reading.
                short rssi = intent.getShortExtra(
                        BluetoothDevice.EXTRA_RSSI,
                        Short.MIN_VALUE
                );
                // Found broadcasts without a device are dropped; the bonded flag is computed from
                // the device's current bond state.
                if (device != null) {
                    ((DeviceDiscovery) target).reportBluetoothDevice(
                            device,
                            rssi == Short.MIN_VALUE ? null : (int) rssi,
                            device.getBondState() == BluetoothDevice.BOND_BONDED
                    );
                }
            }
        }
    }

    private void receiveUsb(Context context, Intent intent) {
        // Only the package's own USB permission action is handled; a missing grant extra counts as
        // denied.
        if (ObjectUtils.equals(intent.getAction(), "com.kt.solutions.ktprintservice.USB_PERMISSION")) {
            ((UsbPermissionHandler) target).onPermissionResult(
                    intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED,
                            false
                    )
            );
        }
    }

    private void receiveWebClose(Context context, Intent intent) {
        // Only the close action finishes the activity; a null action compares false here.
        if ("close action".equals(intent.getAction())) {
            ((WebViewActivity) target).finish();
        }
    }
}
