/*
 * Bridges the Flutter UI and the native printing code: a method channel sends each named call
 * through handleCall to the printer store, device discovery, IPP probing and test printing, and an
 * event channel pushes discovery and store events back to Dart while it listens. The constructor
 * wires both channels and registers the store listener. Every store edit loads, changes and saves
 * under store.lock, then calls notifyChanged after the lock is released. Permission requests
 * suspend until the activity reports a result through pendingPermissionRequests. Test prints write
 * a job record before printing and update it with the outcome afterwards.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.kt.solutions.ktprintservice.MainActivity
import com.kt.solutions.ktprintservice.service.KTPrintService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

class PrintBridge(activity: MainActivity, engine: FlutterEngine) {

    /**
     * Set by onListen and cleared by onCancel; while it is null, the safe calls drop every event
     * instead of queueing it.
     */
    var eventSink: EventChannel.EventSink? = null

    /**
     * Kept as an Activity because runtime permission prompts and startActivity need one, while
     * context below is the application context used for system services and the store.
     */
    val activity: Activity = activity

    val context: Context = activity.applicationContext
    val store = PrinterStore.getInstance(context)

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings; Main.immediate
     * runs work at once when already on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Every event map that discovery produces is forwarded unchanged to the Dart listener.
     */
    val discovery: DeviceDiscovery = DeviceDiscovery(context) { event ->
        eventSink?.success(event)
    }

    /**
     * Registered with the store at the end of init, so store changes can reach this bridge.
     */
    val storeListener = StoreListener(1, this)

    // permission request code -> callback that resumes the waiting request
    @JvmField
    val pendingPermissionRequests = HashMap<Int, (Boolean) -> Unit>()

    init {
        // Both channels share the engine's binary messenger, and their names must match the ones
        // the Dart side opens.
        val messenger = engine.dartExecutor.binaryMessenger
        MethodChannel(
            messenger,
            "com.kt.solutions.ktprintservice/api",
            StandardMethodCodec.INSTANCE
        ).setMethodCallHandler(PrinterMethodHandler(this))

        val eventChannel = EventChannel(messenger, "com.kt.solutions.ktprintservice/events")
        // Dart subscribing and unsubscribing to the event stream is the only thing that sets or
        // clears eventSink.
        val streamHandler = object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        }
        eventChannel.setStreamHandler(streamHandler)
        // Added last, after both channels exist.
        store.listeners += storeListener
    }


    @Throws(JSONException::class)
    suspend fun handleCall(call: MethodCall): Any? {
        // The value of each branch is encoded by StandardMethodCodec and sent back to Dart. Bad
        // input is logged and answered with null, and a bare return null leaves handleCall at
        // once, skipping any later notifyChanged.
        return when (call.method) {
            "getOverview" -> {
                // The secure setting is a colon-separated list of flattened component names; a
                // null value becomes "", which splits into one empty entry that matches nothing.
                val enabledServices =
                    Settings.Secure.getString(context.contentResolver, "enabled_print_services") ?: ""
                val ownService = ComponentName(context, KTPrintService::class.java).flattenToString()
                // enabled in the system print settings, or the service has reported a connection
                val serviceEnabled = enabledServices.split(':').any {
                    // Matches this exact service component, or any component whose flattened name
                    // begins with this app's package.
                    it.equals(ownService, ignoreCase = true) || it.startsWith(context.packageName + "/")
                } || store.prefs.getBoolean("service_connected", false)
                // defaultPrinterId is the printer flagged as default, else the first printer, else
                // null when no printers are stored.
                mapOf(
                    "version" to "1.0.0",
                    "build" to 1,
                    "sdk" to Build.VERSION.SDK_INT,
                    "device" to Build.MANUFACTURER + " " + Build.MODEL,
                    "serviceEnabled" to serviceEnabled,
                    "defaultPrinterId" to with(store.printers()) { firstOrNull { it.isDefault } ?: firstOrNull() }?.printerId
                )
            }

            "listPrinters" -> {
                // Each stored printer is turned into a plain map that the codec can encode.
                store.printers().map() { it.toJson().toMap() }
            }

            "savePrinter" -> {
                // The non-local return exits handleCall with null; nothing is saved.
                val value = call.argument<Map<String, Any?>>("printer") ?: run {
                    Logger.error("printer required")
                    return null
                }
                val json = JSONObject(value)
                // A blank id means a new printer and gets a random UUID, so saving inserts it; a
                // known id updates that printer in place.
                if (json.optString("id").isBlank()) json.put(
                    "id",
                    UUID.randomUUID().toString()
                )
                if (json.optString("name").isBlank()) {
                    Logger.warn("Give the printer a name")
                    return null
                }
                // Parsed only after the id has been filled in, so the config always carries an id.
                val config = printerConfigFromJson(json)

                // Bluetooth connections need a device address and network connections need a host.
                // Any other connection type passes without an address check.
                when (config.connection) {
                    ConnectionType.BLE, ConnectionType.BT_CLASSIC -> if (config.address.isBlank()) {
                        Logger.warn("Select a Bluetooth device")
                        return null
                    }

                    ConnectionType.NETWORK -> if (config.address.isBlank()) {
                        Logger.warn("Enter the printer's IP address or host name")
                        return null
                    }

                    else -> {}
                }

                // The load, change and save steps run under one lock, so another writer cannot
                // save between the read and the write.
                val saved = synchronized(store.lock) {
                    val list = store.loadPrinters()
                    val existingIndex = list.indexOfFirst { it.printerId == config.printerId }
                    // The saved printer becomes default when asked, when it is the first printer,
                    // or when no other printer holds the flag. Example: with A as default, saving
                    // B unflagged keeps A. Re-saving A unflagged keeps A as default, because no
                    // other printer is default.
                    val makeDefault = config.isDefault ||
                            list.isEmpty() ||
                            list.none { it.isDefault && it.printerId != config.printerId }
                    val normalized = config.withDefault(makeDefault)
                    val updated = ArrayList(list)
                    // Replacing at the existing index keeps list order; a new printer is appended.
                    if (existingIndex >= 0) updated[existingIndex] = normalized else updated.add(normalized)

                    // When the saved printer is the default, every other printer loses the flag,
                    // so at most one stays default.
                    if (makeDefault) {
                        val scrubbed = updated.map { it.withDefault(it.printerId == normalized.printerId) }
                        updated.clear()
                        updated.addAll(scrubbed)

                    }
                    store.savePrinters(updated)
                    // Returns the stored copy, whose default flag may differ from what Dart sent.
                    updated.first { it.printerId == normalized.printerId }
                }
                // Listeners are told only after the lock is released.
                store.notifyChanged()
                saved.toJson().toMap()
            }

            "deletePrinter" -> {
                // With no id given, the filter removes only a printer whose id is empty.
                val id = call.argument<String>("id") ?: ""
                synchronized(store.lock) {
                    val list: List<PrinterConfig> =
                        store.loadPrinters().filter { it.printerId != id }
                    val updated = ArrayList(list)
                    // If the removed printer was the default, the first remaining printer is
                    // promoted, so a non-empty list keeps a default.
                    if (updated.isNotEmpty() && updated.none { it.isDefault })
                        updated[0] = updated[0].withDefault(true)
                    store.savePrinters(updated)
                }
                store.notifyChanged()
                null
            }

            "setDefaultPrinter" -> {
                // Returning inside synchronized releases the lock; an empty list or an unknown id
                // changes nothing and skips notifyChanged.
                val id = call.argument<String>("id") ?: ""
                synchronized(store.lock) {
                    val list = store.loadPrinters()
                    if (list.isEmpty()) return null
                    if (list.none { it.printerId == id }) return null
                    // Exactly the matching printer ends up flagged; all the others are cleared.
                    store.savePrinters(list.map { it.withDefault(it.printerId == id) })
                }
                store.notifyChanged()
                null
            }

            "probeIpp" -> probeIpp(call)
            "checkPrinter" -> checkPrinter(call)
            "testPrint" -> testPrint(call)

            "listJobs" -> {
                // History is read under the lock, so a concurrent save cannot change it mid-read.
                val jobs = synchronized(store.lock) {
                    store.history()
                }
                jobs.map { it.toJson().toMap() }
            }

            "clearJobs" -> {
                synchronized(store.lock) {
                    // Drops the whole job history; apply() writes to disk in the background.
                    store.prefs.edit().remove("history").apply()
                }
                store.notifyChanged()
                null
            }

            "permissionStatus" -> {
                // Reports only the Bluetooth group; below Android 12 this checks fine location,
                // per permissionsForGroup.
                val all = permissionsForGroup("bluetooth")
                val granted = all.all {
                    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                }
                Collections.singletonMap("bluetooth", granted)
            }

            "requestPermissions" -> {
                val group = call.argument<String>("group") ?: ""
                // An unknown group maps to an empty list, which requestPermissions answers with
                // true without prompting.
                requestPermissions(permissionsForGroup(group))
            }

            "requestUsbPermission" -> {
                val usb = context.getSystemService(Context.USB_SERVICE) as UsbManager
                // Missing ids default to 0 and a missing name to "", and are passed to the lookup
                // as they are.
                val device = UsbDeviceHelper.findUsbPrinter(
                    usb, call.argument<Int>("vendorId") ?: 0, call.argument<Int>("productId") ?: 0,
                    call.argument<String>("deviceName") ?: ""
                )
                if (device == null) {
                    Logger.warn("USB device is no longer attached")
                    return null
                }
                // The helper's result goes back to Dart unchanged.
                UsbPrinterTransport.USB_HELPER.requestPermission(context, usb, device, 30_000L)
            }

            "startDiscovery" -> {
                val source = call.argument<String>("source") ?: ""
                val discoveryContext = discovery.context
                // Any running discovery is stopped before a new source starts.
                discovery.stopDiscovery()
                when (source) {
                    "ble" -> {
                        val adapter = discovery.bluetoothAdapter
                        // Errors are reported as events on the stream, not as call failures, so
                        // the call itself still returns null.
                        if (adapter == null || !adapter.isEnabled) {
                            DeviceDiscovery.postEvent(discovery, "ble", "error", null, "Bluetooth is off or unavailable", 0)
                        } else {
                            val scanner = adapter.bluetoothLeScanner
                            if (scanner == null) {
                                DeviceDiscovery.postEvent(discovery, "ble", "error", null, "BLE scanning is not available", 0)
                            } else {
                                // Each scan gets a new callback with an empty set, stored on
                                // discovery.
                                val callback = BleScanCallback(HashSet(), discovery)
                                discovery.leScanCallback = callback
                                // A null filter list scans every advertiser. startScan can throw
                                // without scan permission; runCatching turns that into an error
                                // event.
                                runCatching {
                                    scanner.startScan(
                                        null,
                                        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                                        callback
                                    )
                                }.exceptionOrNull()?.let { e ->
                                    DeviceDiscovery.postEvent(
                                        discovery, "ble", "error", null,
                                        "Cannot scan: " + e.message + ". Bluetooth-scan permission is required.", 0
                                    )
                                }
                            }
                        }
                    }

                    "usb" -> {
                        // USB listing is synchronous: each attached device is posted once, then
                        // "done", and the early return skips the 15-second stop timer.
                        val usb = discoveryContext.getSystemService(Context.USB_SERVICE) as UsbManager
                        for (device in usb.deviceList.values) {
                            // Without a product name the ids are shown as four hex digits each,
                            // e.g. vendor 0x1234 and product 0xab give "USB device 1234:00ab".
                            val name = device.productName
                                ?: ("USB device " + "%04x:%04x".format(device.vendorId, device.productId))
                            // A device counts as a printer if any of its interfaces has the USB
                            // printer class.
                            val isPrinterClass = (0 until device.interfaceCount).any {
                                device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_PRINTER
                            }
                            DeviceDiscovery.postEvent(
                                discovery, "usb", "device",
                                mapOf(
                                    "name" to name,
                                    "deviceName" to device.deviceName,
                                    "vendorId" to device.vendorId,
                                    "productId" to device.productId,
                                    "manufacturer" to (device.manufacturerName ?: ""),
                                    "hasPermission" to usb.hasPermission(device),
                                    "isPrinterClass" to isPrinterClass
                                ), null, 0
                            )
                        }
                        DeviceDiscovery.postEvent(discovery, source, "done", null, null, 0)
                        return null
                    }

                    "network" -> {
                        val wifi = discoveryContext.applicationContext
                            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
                        // A multicast lock lets Wi-Fi deliver the mDNS packets that service
                        // discovery needs. It is not reference-counted, so one release frees it,
                        // and if creation fails, discovery goes on without it.
                        discovery.multicastLock = if (wifi != null) {
                            runCatching {
                                wifi.createMulticastLock("acme-print-mdns")?.apply {
                                    setReferenceCounted(false)
                                    acquire()
                                }
                            }.getOrNull()
                        } else {
                            null
                        }
                        val nsd = discoveryContext.getSystemService(Context.NSD_SERVICE) as NsdManager
                        // Each DNS-SD service type gets its own listener, because NsdManager does
                        // not allow one listener to be registered twice. The listener is added to
                        // nsdListeners before discoverServices is called.
                        for (serviceType in listOf("_ipp._tcp", "_ipps._tcp", "_pdl-datastream._tcp", "_printer._tcp")) {
                            val listener = NsdDiscoveryListener(discovery, nsd)
                            discovery.nsdListeners.add(listener)
                            try {
                                nsd.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener)
                            } catch (e: Throwable) {
                                // a service type that cannot be browsed is skipped
                            }
                        }
                    }

                    "bt_classic" -> {
                        val adapter = discovery.bluetoothAdapter
                        if (adapter == null || !adapter.isEnabled) {
                            DeviceDiscovery.postEvent(discovery, "bt_classic", "error", null, "Bluetooth is off or unavailable", 0)
                        } else if (!hasBluetoothPermission(discoveryContext)) {
                            DeviceDiscovery.postEvent(discovery, "bt_classic", "error", null, "Bluetooth permission needed", 0)
                        } else {
                            // Paired devices are reported first; if reading them throws, the list
                            // is treated as empty.
                            val bonded = runCatching { adapter.bondedDevices }.getOrNull()
                            for (device in bonded ?: emptySet()) {
                                discovery.reportBluetoothDevice(device, null, true)
                            }
                            // One receiver handles both the found-device and discovery-finished
                            // broadcasts.
                            val receiver = PrinterBroadcastReceiver(0, discovery)
                            discovery.discoveryReceiver = receiver
                            val filter = IntentFilter()
                            filter.addAction(BluetoothDevice.ACTION_FOUND)
                            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                            // RECEIVER_EXPORTED is used because these broadcasts come from the
                            // system Bluetooth stack, not from this app.
                            ContextCompat.registerReceiver(
                                discoveryContext, receiver, filter, ContextCompat.RECEIVER_EXPORTED
                            )
                            // A false result or a thrown error ends the scan with a "done" event;
                            // the paired devices already reported remain shown.
                            val started = runCatching { adapter.startDiscovery() }.getOrDefault(false)
                            if (!started) {
                                DeviceDiscovery.postEvent(
                                    discovery, "bt_classic", "done", null,
                                    "Showing paired devices (scan could not start \u2014 location or Bluetooth-scan permission may be missing)", 0
                                )
                            }
                        }
                    }

                    else -> {
                        // An unknown source returns before the stop timer is scheduled.
                        DeviceDiscovery.postEvent(discovery, source, "error", null, "Unknown discovery source", 0)
                        return null
                    }
                }
                // discovery stops on its own after 15 seconds
                discovery.handler.postDelayed(discovery.stopRunnable, 15000L)
                // Discovery results arrive as events, so the call itself returns nothing.
                null
            }

            "stopDiscovery" -> {
                discovery.stopDiscovery()
                null
            }

            "openPrintSettings" -> {
                // NEW_TASK lets the system print settings open as a separate task.
                activity.startActivity(
                    Intent(Settings.ACTION_PRINT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                null
            }
            "codePages" -> CodePage.entries.map { mapOf("id" to it.name, "label" to it.label) }
            else -> {
                // Unknown method names are logged and answered with null, not with notImplemented.
                Logger.warn("Unknown method " + call.method)
                null
            }
        }
    }

    @Throws(JSONException::class)
    suspend fun probeIpp(call: MethodCall): Any? {
        // The host is trimmed, so an input of only spaces counts as empty.
        val host = (call.argument<String>("host") ?: "").trim()
        if (host.isEmpty()) {
            Logger.warn("Enter the printer's IP address or host name")
            return null
        }
        val secure = call.argument<Boolean>("secure") ?: false
        // The port defaults to 443 for secure probes and 631 otherwise; a null path is handed to
        // IppProbe as it is.
        val port = call.argument<Int>("port") ?: if (secure) 443 else 631
        val path = call.argument<String>("path")
        val allowSelfSigned = call.argument<Boolean>("allowSelfSigned") ?: false
        // The probe does network I/O, so it runs on the IO dispatcher.
        val probe = withContext(Dispatchers.IO) {
            IppProbe(path, host, port, secure, allowSelfSigned)()
        }
        // Returns the path, scheme and port from the probe result, not the values in the request.
        return mapOf(
            "path" to probe.path,
            "secure" to probe.secure,
            "port" to probe.port,
            "capabilities" to probe.capabilities.toJson().toMap()
        )
    }

    @Throws(JSONException::class)
    private suspend fun checkPrinter(call: MethodCall): Any {
        // Uses either an unsaved printer map or a stored printer id, as resolvePrinter picks.
        val config = resolvePrinter(call)
        val status = PrinterChannelHandler.CODE_8.getPrinterStatus(context, config)
        return JSONObject().apply {
            put("reachable", status.reachable)
            // Ready requires the printer to be reachable and free of paper-out, cover-open and
            // error flags; reachable but out of paper gives ready false.
            put("ready", status.reachable && !status.outOfPaper && !status.coverOpen && !status.error)
            put("message", status.message)
            put("paperOut", status.outOfPaper)
            put("coverOpen", status.coverOpen)
            put("error", status.error)
            put("latencyMs", status.latencyMs)
        }.toMap()
    }

    suspend fun testPrint(call: MethodCall): Any? {
        // The test kind comes from Dart; kinds without their own branch below go to
        // PrintTestLambda.
        val config = resolvePrinter(call)
        val kind = call.argument<String>("kind") ?: ""
        val tester = PrintTester.get(context)
        // The time-based id keeps separate test runs apart in history.
        val id = "test-${System.currentTimeMillis()}"
        val pending = JobRecord(
            id,
            System.currentTimeMillis(),
            config.printerId,
            config.printerName,
            1,
            JobStatus.PRINTING,
            "Test: $kind"
        )
        // Saved as PRINTING before printing starts, so history shows the test while it runs.
        store.saveJob(pending)

        return try {
            // Receipt is 80 mm with a grayscale bar, A4 is 210×297 mm and photo is 101×152 mm;
            // rendering and printing run on the IO dispatcher.
            val result = withContext(Dispatchers.IO) {
                when (kind) {
                    "receipt" -> createTestReceiptPdf(tester, config, 80, true)

                    "page_a4" -> createTestPagePdf(tester, config, 210, 297, "A4 Test Page")

                    "photo_4x6" -> createTestPagePdf(tester, config, 101, 152, "Photo 4 \u00D7 6")

                    else -> PrintTestLambda(kind, this@PrintBridge, tester, config).runTest()
                }
            }
            // The job is read again in case the store changed it during printing; if it is gone,
            // the record made before printing is used.
            val finished =
                store.findJob(id) ?: pending
            store.saveJob(
                finished.copy(
                    pages = result.pages,
                    state = result.state,
                    message = "Test: ${result.message}"
                )
            )
            // state.value is sent instead of the enum, so the codec receives a plain value.
            mapOf(
                "ok" to true,
                "state" to result.state.value,
                "message" to result.message
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown first, so the job is not marked failed and the coroutine
            // cancels normally.
            throw e
        } catch (e: Exception) {
            // Any other failure is recorded on the job before being thrown to the caller.
            val error = e.message ?: "Test failed"
            val failed =
                store.findJob(id) ?: pending
            store.saveJob(
                failed.copy(
                    state = JobStatus.FAILED, message = "Test: $error"
                )
            )
            // PrintException and IllegalArgumentException pass through unchanged; any other
            // exception is wrapped with its message and cause.
            throw if (e is PrintException || e is IllegalArgumentException) e else PrintException(error, cause = e)
        }
    }

    /**
     * A printer map in the call wins over an id, and the map is never looked up in the store.
     */
    private fun resolvePrinter(call: MethodCall): PrinterConfig {
        call.argument<Map<String, Any?>>("printer")?.let { value ->
            val json = JSONObject(value)
            // A blank id becomes "unsaved" so the parsed config still has an id.
            if (json.optString("id").isBlank()) json.put("id", "unsaved")
            return printerConfigFromJson(json)
        }
        // Without a printer map, the printer is looked up by id, using "" when no id is given.
        return store.findPrinter(call.argument<String>("id") ?: "") ?: run {
            Logger.warn("Printer not found")
        }
    }


    /**
     * Only permissions not yet granted are requested; if all are granted, it returns true without
     * prompting.
     */
    private suspend fun requestPermissions(permissions: List<String>): Boolean {
        val pending = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (pending.isEmpty()) return true
        // Suspends until the callback stored under the request code is called with the grant
        // result.
        return suspendCancellableCoroutine { cont ->
            val requestCode = pendingPermissionRequests.size + 4100
            pendingPermissionRequests[requestCode] = { granted -> cont.resume(granted) }
            ActivityCompat.requestPermissions(activity, pending.toTypedArray(), requestCode)

        }
    }


    @Throws(IOException::class)
    internal suspend fun createTestReceiptPdf(
        tester: PrintTester,
        config: PrinterConfig,
        widthMm: Int,
        includeImage: Boolean
    ): PrintResult {
        // Millimetres become PDF points at 72 per inch: 80 mm gives 80 / 25.4 × 72 ≈ 226.8,
        // truncated to 226.
        val widthPoints = (widthMm / 25.4f * 72f).toInt()
        // The page is 50 points taller when the grayscale bar is drawn.
        val heightPoints = if (includeImage) 380 else 330
        val document = PdfDocument()
        val info = PdfDocument.PageInfo.Builder(widthPoints, heightPoints, 1).create()
        val page = document.startPage(info)
        val canvas = page.canvas
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // The icon is centred by offsetting 22 points left of the page's centre line.
        PrintUtils.drawPrinterIcon(canvas, widthPoints / 2f - 22f, 8f, true)

        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        paint.textSize = 14f
        canvas.drawText("ACME LABS", widthPoints / 2f, 74f, paint)
        paint.typeface = Typeface.SANS_SERIF
        paint.textSize = 9f
        canvas.drawText("acmelabs.example", widthPoints / 2f, 88f, paint)

        paint.textAlign = Paint.Align.LEFT
        // The divider spans the page with 8-point margins at y 98.
        canvas.drawLine(8f, 98f, widthPoints - 8f, 98f, paint.apply {
            strokeWidth = 1f
        })
        paint.textSize = 10f
        // Rows are 16 points apart starting at y 116, so they sit at 116, 132 and 148, and y ends
        // at 164.
        var y = 116f
        listOf(
            "Receipt test line 1" to "10.00",
            "Receipt test line 2" to "25.50",
            "Receipt test line 3" to "7.25"
        ).forEach { (label, price) ->
            canvas.drawText(label, 8f, y, paint)
            // The alignment is switched to right for the price and back to left, so the next label
            // starts at the left margin again.
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(price, widthPoints - 8f, y, paint)
            paint.textAlign = Paint.Align.LEFT
            y += 16f
        }
        // Rule at y − 6 = 158 and total at y + 12 = 176 for three rows.
        canvas.drawLine(8f, y - 6f, widthPoints - 8f, y - 6f, paint)
        paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        paint.textSize = 12f
        canvas.drawText("TOTAL", 8f, y + 12f, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("42.75", widthPoints - 8f, y + 12f, paint)
        paint.textAlign = Paint.Align.LEFT
        paint.typeface = Typeface.SANS_SERIF
        paint.textSize = 9f
        canvas.drawText("$widthMm mm receipt · PDF → raster path", 8f, y + 34f, paint)

        if (includeImage) {
            // Sixteen bars step gray by 17, from 0 up to 15 × 17 = 255 (white); they span y + 46
            // to y + 86, which is 210 to 250, inside the 380-point page.
            for (i in 0 until 16) {
                val gray = (i * 17)
                paint.color = Color.rgb(gray, gray, gray)
                val barLeft = 8f + i * (widthPoints - 16f) / 16f
                val barRight = 8f + (i + 1) * (widthPoints - 16f) / 16f
                canvas.drawRect(barLeft, y + 46f, barRight, y + 86f, paint)
            }
        }
        // The PDF is written to the cache, and runWithTempFile deletes it after the print job,
        // even if the job fails.
        val pdf = PrintUtils.writePdfToCache(context, document, page, "test-receipt")
        return runWithTempFile(pdf) { file ->
            receiptTestJob(tester, config)(file)
        }
    }


    @Throws(IOException::class)
    internal suspend fun createTestPagePdf(
        tester: PrintTester,
        config: PrinterConfig,
        widthMm: Int,
        heightMm: Int,
        title: String
    ): PrintResult {
        // A4 gives 595 × 841 points; 101 × 152 mm gives 286 × 430.
        val widthPoints = (widthMm / 25.4f * 72f).toInt()
        val heightPoints = (heightMm / 25.4f * 72f).toInt()
        val document = PdfDocument()
        val info = PdfDocument.PageInfo.Builder(widthPoints, heightPoints, 1).create()
        val page = document.startPage(info)
        val canvas = page.canvas
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val w = widthPoints.toFloat()
        paint.color = Color.parseColor("#0B1F3A")
        // Dark header band 84 points tall across the full width.
        canvas.drawRect(0f, 0f, w, 84f, paint)

        PrintUtils.drawPrinterIcon(canvas, 36f, 20f, false)
        paint.color = Color.WHITE
        paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        paint.textSize = 20f
        canvas.drawText("Acme Print Service", 94f, 44f, paint)
        paint.typeface = Typeface.SANS_SERIF
        paint.textSize = 11f
        canvas.drawText("Acme Labs · acmelabs.example", 94f, 62f, paint)

        paint.color = Color.BLACK
        paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        paint.textSize = 18f
        canvas.drawText(title, 36f, 130f, paint)
        paint.typeface = Typeface.SANS_SERIF
        paint.textSize = 11f
        paint.color = Color.DKGRAY

        // Locale.US keeps the digits of the timestamp independent of the device locale.
        canvas.drawText(
            "Version 1.0.0 · ${
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm",
                    Locale.US
                ).format(Date())
            } · Page $widthMm\u00D7$heightMm mm",
            36f, 150f, paint
        )

        val swatches = listOf("#000000", "#E53935", "#43A047", "#1E88E5", "#FDD835", "#8E24AA", "#00ACC1")
        // Seven swatches share the width inside 36-point margins, each drawn 4 points narrower to
        // leave a gap.
        val swatchW = (w - 72f) / swatches.size
        swatches.forEachIndexed { i, hex ->
            paint.color = Color.parseColor(hex)
            canvas.drawRect(
                36f + i * swatchW, 175f,
                36f + (i + 1) * swatchW - 4f, 215f, paint
            )
        }

        // Same 16-step grayscale ramp as the receipt, from black to white.
        for (i in 0 until 16) {
            val gray = (i * 17)
            paint.color = Color.rgb(gray, gray, gray)
            val x0 = 36f + i * (w - 72f) / 16f
            val x1 = 36f + (i + 1) * (w - 72f) / 16f
            canvas.drawRect(x0, 225f, x1, 250f, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.5f
        paint.color = Color.GRAY
        var gridY = 270f
        val pageHeight = heightPoints.toFloat()
        // Horizontal grid lines every 20 points from y 270 while above the bottom 90 points. On A4
        // (841 tall) the last line is at 750 and gridY ends at 770; on the 430-point photo page
        // the lines are at 270 to 330.
        while (gridY < pageHeight - 90f) {
            canvas.drawLine(36f, gridY, w - 36f, gridY, paint)
            gridY += 20f
        }
        var gridX = 36f
        // Vertical lines run from 270 down to gridY − 20, the last horizontal line, every 20
        // points from x 36 to at most w − 36.
        while (gridX <= w - 36f) {
            canvas.drawLine(gridX, 270f, gridX, gridY - 20f, paint)
            gridX += 20f
        }
        paint.strokeWidth = 1.5f
        paint.color = Color.BLACK
        // Page border inset by 12 points, drawn while the paint is still in stroke style.
        canvas.drawRect(12f, 12f, w - 12f, pageHeight - 12f, paint)
        // Fill style is restored, or the text below would be drawn as outlines.
        paint.style = Paint.Style.FILL

        // The text block starts 10 points below the grid but no lower than 70 points above the
        // page bottom. A4: 780 is capped to 771. Photo: 360 is kept.
        var textY = if (gridY + 10f > pageHeight - 70f) pageHeight - 70f else gridY + 10f
        for (points in intArrayOf(8, 10, 12, 14)) {
            paint.textSize = points.toFloat()
            canvas.drawText(
                "The quick brown fox jumps over the lazy dog — $points pt  0123456789",
                36f, textY, paint
            )
            // Each line moves down by its own size plus 6, so on A4 the lines sit at 771, 785, 801
            // and 819.
            textY += points + 6f
        }
        val pdf = PrintUtils.writePdfToCache(context, document, page, "test-page")
        // PageMetricsJob gets the page size and title along with the file.
        return runWithTempFile(pdf) { file ->
            PageMetricsJob(tester, config, widthMm, heightMm, title)(file)
        }
    }

    /**
     * finally deletes the file whether the block returns, throws or is cancelled; the result of
     * delete is ignored.
     */
    suspend fun <T> runWithTempFile(file: File, block: suspend (File) -> T): T {
        return try {
            block(file)
        } finally {
            file.delete()
        }
    }

    companion object {
        @JvmStatic
        fun permissionsForGroup(group: String): List<String> {
            if (group == "bluetooth") {
                // From Android 12, Bluetooth connect and scan are separate runtime permissions;
                // older versions require fine location to scan for devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                }
                return listOf(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            return emptyList()
        }
    }


}
