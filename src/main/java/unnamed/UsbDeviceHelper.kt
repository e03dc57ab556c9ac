package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.withTimeoutOrNull

/**
 * USB printer helpers (device lookup, permission requests, the shared [PrinterStore]) and the
 * profile installer's logging callback; mode 2 logs nothing.
 */
internal class UsbDeviceHelper(private val mode: Int) : ProfileInstallCallback {

    /**
     * Logs that the installed profile is compressed.
     */
    override fun onDiagnostic() {
        when (mode) {
            // Mode 2 suppresses all logging from this callback.
            2 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    /**
     * Logs a profile installer result; failures are logged as errors with their cause.
     */
    override fun onUpdate(resultCode: Int, data: Any?) {
        when (mode) {
            2 -> {}
            else -> {
                // Unlisted codes, such as 9, are logged with an empty message.
                val message = when (resultCode) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // For these codes, data must be a Throwable or null, or the cast throws.
                if (resultCode == 6
                    || resultCode == 7
                    || resultCode == 8
                ) {
                    Log.e("ProfileInstaller", message, data as Throwable?)
                } else {
                    Log.d("ProfileInstaller", message)
                }
            }
        }
    }

    /**
     * Requests Android USB permission for one device.
     *
     * @param context Context used to register the broadcast receiver.
     * @param mgr USB manager that owns the permission request.
     * @param device USB printer to request.
     * @param timeoutMs Time to wait for the answer, in milliseconds.
     */
    suspend fun requestPermission(
        context: Context,
        mgr: UsbManager,
        device: UsbDevice,
        timeoutMs: Long,
    ): Boolean {
        // Returning early skips registering a receiver and showing the system permission dialog.
        if (mgr.hasPermission(device)) return true
        val action = "com.kt.solutions.ktprintservice.USB_PERMISSION"
        val result = UsbPermissionHandler()
        val receiver = PrinterBroadcastReceiver(1, result)
        // The receiver is registered before the request so the answer cannot arrive unheard; not
        // exporting it keeps other apps' broadcasts out.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        try {
            // The intent names this package so the broadcast stays in the app. From Android 12 it
            // must be mutable so the system can add the device and grant extras to it.
            val pi = PendingIntent.getBroadcast(
                context, 0, Intent(action).setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0),
            )
            mgr.requestPermission(device, pi)
            val granted = withTimeoutOrNull(timeoutMs) { result.awaitPermission() }
            // On timeout, the current permission state is returned instead of waiting longer.
            return granted ?: mgr.hasPermission(device)
        } finally {
            // Always unregisters, even after a timeout or cancellation; a failure to unregister is
            // ignored.
            try {
                context.unregisterReceiver(receiver)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * The helper instance is created only once; any later context argument is ignored.
     */
    companion object {
        /**
         * Match on the device's VID+PID pair when the caller supplied a non-zero vendor id,
         * else fall back to the kernel device name (e.g. `/dev/bus/usb/001/002`).
         */
        fun findUsbPrinter(
            mgr: UsbManager,
            vid: Int,
            pid: Int,
            deviceName: String,
        ): UsbDevice? {
            // A vid of 0 skips the VID/PID match. With several matching devices, the first in the
            // device list wins.
            val devices = mgr.deviceList.values
            return devices.firstOrNull { device ->
                device.vendorId == vid && device.productId == pid && vid != 0
            }
                ?: devices.firstOrNull { it.deviceName == deviceName }
        }

        /**
         * Returns process-lifetime USB printer helper.
         */
        fun getInstance(context: Context): PrinterStore {
            // The unlocked read is the fast path. The second check inside the lock stops two
            // threads from both creating an instance.
            PrinterStore.instance?.let { return it }
            return synchronized(this) {
                PrinterStore.instance ?: PrinterStore(context).also { PrinterStore.instance = it }
            }
        }
    }

}
