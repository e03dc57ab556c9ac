/*
 * Reads the Bluetooth device extra with the typed getParcelableExtra; the result is null when the
 * intent carries no device.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/** Typed intent extras (API 33 and later). */
public final class IntentExtras {
    private IntentExtras() { }

    public static BluetoothDevice getBluetoothDevice(Intent intent) {
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
    }
}
