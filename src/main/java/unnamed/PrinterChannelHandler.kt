/*
 * Checks whether a configured printer is reachable and converts Flutter platform-channel messages
 * to and from JSON. getPrinterStatus returns early for virtual printers and sends the PDF_DOCUMENT
 * protocol to probeIpp. Every other printer gets a transport from createTransport, is connected
 * once through the shared CODE_8 instance's retryConnect, has its status read by PrinterJobDriver,
 * and is closed by use. The codec methods share parseJson and JsonMessages: a success envelope is
 * a one-element JSON array and an error envelope a three-element one. The companion holds numbered
 * shared instances and helpers that find native libraries inside the base and split APKs.
 */
package unnamed

import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbManager
import android.printservice.PrintService
import android.view.accessibility.AccessibilityNodeInfo
import io.flutter.FlutterInjector
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Printer status probing and transport creation, plus JSON encoding and decoding of
 * method calls and envelopes. Each instance is identified by its [code].
 */
open class PrinterChannelHandler(val code: Int) : MessageCodec<Any>, MethodCodec,
    EnvelopeCodec, MethodChannel.MethodCallHandler {

    /**
     * The owner argument is discarded; only code is kept.
     */
    constructor(code: Int, owner: Any?) : this(code)

    /** Registers a handler for the "flutter/deferredcomponent" channel on [messenger]. */
    constructor(messenger: BinaryMessenger) : this(20) {
        // Calls on this channel go to a code-19 instance, whose onMethodCall sends no reply.
        val handler = PrinterChannelHandler(19, this)
        // This channel is built with StandardMethodCodec, so its messages never pass through this
        // class's JSON encode and decode methods.
        MethodChannel(messenger, "flutter/deferredcomponent", StandardMethodCodec.INSTANCE)
            .setMethodCallHandler(handler)
        FlutterInjector.instance()
    }

    // ---------------------------------------------------------------------------------------
    // Printer status probe
    // ---------------------------------------------------------------------------------------

    /**
     * Connects the proper transport for [config], reads live status through it, closes the
     * connection, and returns a [ProbeResult] describing the printer's state.
     */
    suspend fun getPrinterStatus(context: Context, config: PrinterConfig): ProbeResult {
        // Taken before any branch, so the reported latency includes creating and connecting the
        // transport; probeIpp measures from this same start.
        val start = System.nanoTime()
        // Integer division truncates to whole milliseconds, e.g. 1_999_999 ns gives 1 ms.
        fun elapsed() = (System.nanoTime() - start) / 1_000_000
        return try {
            // Virtual printers are software-only — they have no device to reach, so
            // probing must not open a transport (which would throw UNSUPPORTED).
            if (config.connection == ConnectionType.VIRTUAL) {
                // Returning from inside try leaves the function directly, with zero latency and
                // the other status flags at their defaults.
                return ProbeResult(true, "Virtual printer is always ready", latencyMs = 0L)
            }
            // IPP speaks a request/response application protocol rather than using a
            // generic byte-stream transport, so it is probed through its client.
            if (config.protocol == PrinterProtocol.PDF_DOCUMENT) return probeIpp(config, start)
            // use closes the transport even when connect or readStatus throws; the exception then
            // reaches the catch clauses below.
            createTransport(context, config).use { transport ->
                CODE_8.retryConnect(transport, 1)
                val status = PrinterJobDriver(context).readStatus(transport, 500)
                // The first matching branch wins: a printer reporting both cover open and out of
                // paper says only "cover open", though both flags are still set in the result.
                val message = when {
                    !status.reportsStatus -> "Connected (printer does not report status)"
                    status.coverOpen -> "Connected — cover open"
                    status.outOfPaper -> "Connected — out of paper"
                    status.error -> "Connected — printer reports an error"
                    else -> "Connected and ready"
                }
                ProbeResult(
                    reachable = true,
                    message = message,
                    outOfPaper = status.outOfPaper,
                    coverOpen = status.coverOpen,
                    error = status.error,
                    latencyMs = elapsed(),
                )
            }
        } catch (e: PrinterIOException) {
            // A message-less exception yields an empty message.
            ProbeResult(false, e.message.orEmpty())
        } catch (e: HttpException) {
            ProbeResult(false, e.message.orEmpty())
        } catch (e: Exception) {
            // Falls back to the class name, e.g. a NullPointerException with no message reports
            // "NullPointerException".
            ProbeResult(false, e.message ?: e.javaClass.simpleName)
        }
    }

    /** Connectionless IPP probe: fetches the printer's attributes through its client. */
    private suspend fun probeIpp(config: PrinterConfig, start: Long): ProbeResult {
        // Failures here propagate to getPrinterStatus, whose try encloses this call, and become an
        // unreachable result there.
        val attributes = IppPrintClient(config).getPrinterAttributes().value
        // "none" is not a real state reason, so it is left out of the message.
        val reasons = attributes.stateReasons.filter { it != "none" }
        val accepting = attributes.acceptingJobs
        // Not accepting jobs takes precedence over any state reasons.
        val message = when {
            !accepting -> "Reachable, but not accepting jobs"
            reasons.isNotEmpty() -> "Ready — " + reasons.joinToString(", ")
            else -> "Ready"
        }
        // Only error is derived here, from acceptingJobs; outOfPaper and coverOpen keep their
        // defaults.
        return ProbeResult(
            reachable = true,
            message = message,
            error = !accepting,
            latencyMs = (System.nanoTime() - start) / 1_000_000,
        )
    }

    // ---------------------------------------------------------------------------------------
    // Printer connection test
    // ---------------------------------------------------------------------------------------

    /**
     * Is this job's connection available right now?
     *
     *  - BT_CLASSIC / BLE → the adapter is present and enabled;
     *  - NETWORK → the printer answers a short probe on its port;
     *  - USB → an attached device matches the configured vendor/product and address;
     *  - VIRTUAL → always.
     *
     * Any failure counts as unavailable.
     */
    suspend fun checkAdapterEnabled(service: PrintService, config: PrinterConfig): Boolean = try {
        val address = config.address
        when (config.connection) {
            ConnectionType.BT_CLASSIC, ConnectionType.BLE -> {
                // If the system service is missing or is not a BluetoothManager, adapter is null
                // and the result is false.
                val adapter =
                    (service.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
                adapter != null && adapter.isEnabled
            }
            // Uses a fixed 2500 ms timeout, independent of config.connectTimeoutMs.
            ConnectionType.NETWORK -> NetworkPrinter(address, config.port, timeoutMs = 2500).probe()
                .reachable
            // The hard cast throws if the service is not a UsbManager; the catch below turns that
            // into false.
            ConnectionType.USB -> UsbDeviceHelper.findUsbPrinter(
                service.getSystemService(Context.USB_SERVICE) as UsbManager,
                config.usbVendorId,
                config.usbProductId,
                address,
            ) != null
            ConnectionType.VIRTUAL -> true   // nothing to enable
        }
    } catch (_: Exception) {
        false
    }

    // ---------------------------------------------------------------------------------------
    // Accessibility node callback
    // ---------------------------------------------------------------------------------------

    fun onNodeInfo(
        ai: AccessibilityNodeInfo,
        params: NodeEvent,
    ) {
    }

    /** Applies this action to an accessibility node; the base action changes nothing. */
    open fun applyToNode(node: AccessibilityNodeInfo, args: ActionArgs) {
    }

    // ---------------------------------------------------------------------------------------
    // Probe transport
    // ---------------------------------------------------------------------------------------

    /**
     * Connects [transport], retrying transient failures (timeout, refused, unavailable) up to
     * [attempts] times with a growing delay; other failures are rethrown at once.
     */
    suspend fun retryConnect(
        transport: PrintContext,
        attempts: Int,
    ) {

        // Zero or negative attempts fail immediately without touching the transport.
        if (attempts <= 0) throw PrinterIOException(PrinterErrorCode.IO, "Connection failed")
        var lastError: PrinterIOException? = null
        // Trace with attempts = 3 and timeouts every time: try 0 fails, closes, waits 600 ms; try
        // 1 fails, closes, waits 1200 ms; try 2 fails and is rethrown, after 1800 ms of waiting in
        // total.
        for (attempt in 0 until attempts) {
            try {
                transport.connect()
                return
            } catch (e: PrinterIOException) {
                lastError = e
                val transient = e.errorCode == PrinterErrorCode.TIMEOUT ||
                    e.errorCode == PrinterErrorCode.CONNECTION_REFUSED ||
                    e.errorCode == PrinterErrorCode.UNAVAILABLE
                if (!transient || attempt == attempts - 1) throw e
                // The transport is closed between tries, so each retry calls connect on a closed
                // transport.
                transport.close()
                delay(600L * (attempt + 1))
            }
        }
        throw lastError ?: PrinterIOException(PrinterErrorCode.IO, "Connection failed")
    }

    // ---------------------------------------------------------------------------------------
    // MethodCodec: JSON method calls
    // ---------------------------------------------------------------------------------------

    /** @throws IllegalArgumentException if methodCall is not JSON encodable. */
    @Throws(IllegalArgumentException::class)
    override fun encodeMethodCall(methodCall: MethodCall): ByteBuffer? {
        try {
            // Builds {"method": name, "args": wrapped arguments}.
            val map = JSONObject()
            map.put("method", methodCall.method)
            map.put("args", ObjectUtils.wrap(methodCall.arguments))
            val value = ObjectUtils.wrap(map)
            // A wrapped String is quoted into a JSON string literal; any other value is serialised
            // with toString.
            return if (value is String) JsonMessages.encode(JSONObject.quote(value))
            else JsonMessages.encode(value.toString())
        } catch (e: JSONException) {
            // JSONException is converted so callers only see the declared
            // IllegalArgumentException.
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * Accepts exactly one JSON value; leftover input after it, as in "{} 1", is rejected as
     * invalid.
     */
    @Throws(IllegalArgumentException::class)
    private fun parseJson(message: ByteBuffer): Any? {
        try {
            val json = JsonMessages.decode(message)
            val tokener = JSONTokener(json)
            val value = tokener.nextValue()
            if (tokener.more()) {
                throw IllegalArgumentException("Invalid JSON")
            }
            return value
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        // A null message yields null, which falls through to "Invalid method call: null".
        val json: Any? = if (message == null) null else parseJson(message)
        try {
            if (json is JSONObject) {
                // get throws if "method" is absent, which becomes IllegalArgumentException, while
                // opt gives null for absent args; a non-String method such as 5 falls through to
                // "Invalid method call".
                val method = json.get("method")
                val args = json.opt("args")
                if (method is String) {
                    // JSON null arguments reach the MethodCall as Kotlin null.
                    return MethodCall(method, if (args === JSONObject.NULL) null else args)
                }
            }
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
        throw IllegalArgumentException("Invalid method call: $json")
    }

    // ---------------------------------------------------------------------------------------
    // EnvelopeCodec: JSON envelopes
    // ---------------------------------------------------------------------------------------

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer? {
        // Success envelope is [result], e.g. a result of 42 encodes as "[42]".
        val wrapped = JSONArray().put(ObjectUtils.wrap(result)) ?: return null
        val value = ObjectUtils.wrap(wrapped)
        return if (value is String) JsonMessages.encode(JSONObject.quote(value))
        else JsonMessages.encode(value.toString())
    }

    override fun encodeErrorEnvelope(
        errorCode: String?, errorMessage: String?,
    ): ByteBuffer? {
        // Error envelope is [code, message, null]; the details slot is always JSON null.
        val wrapped = JSONArray()
            .put(ObjectUtils.wrap(errorCode))
            .put(ObjectUtils.wrap(errorMessage))
            .put(JSONObject.NULL) ?: return null
        val value = ObjectUtils.wrap(wrapped)
        return if (value is String) JsonMessages.encode(JSONObject.quote(value))
        else JsonMessages.encode(value.toString())
    }

    override fun encodeEventEnvelope(
        eventType: String,
        eventCode: String?,
        eventData: Any?,
    ): ByteBuffer? {
        // Has the same three-element shape as an error envelope, so decodeEnvelope reads it as an
        // error whenever eventType is a String and eventCode is null or a String.
        val wrapped = JSONArray()
            .put(eventType)
            .put(ObjectUtils.wrap(eventCode))
            .put(ObjectUtils.wrap(eventData)) ?: return null
        val value = ObjectUtils.wrap(wrapped)
        return if (value is String) JsonMessages.encode(JSONObject.quote(value))
        else JsonMessages.encode(value.toString())
    }

    @Throws(IllegalArgumentException::class)
    override fun decodeEnvelope(message: ByteBuffer): Any? {
        // Length 1 means success and length 3 means error; any other length is invalid.
        val json = parseJson(message)
        try {
            if (json is JSONArray) {
                if (json.length() == 1) {
                    val result = json.opt(0)
                    return if (result === JSONObject.NULL) null else result
                } else if (json.length() == 3) {
                    val code = json.get(0)
                    val temp = json.opt(1)
                    val message = if (temp === JSONObject.NULL) null else temp
                    val temp2 = json.opt(2)
                    val details = if (temp2 === JSONObject.NULL) null else temp2

                    // Trace: ["E1", null, {"x":1}] throws StatusException("E1", null, {"x":1});
                    // [1, "m", null] has a non-String code and falls through to "Invalid
                    // envelope".
                    if (code is String && (message == null || message is String)) {
                        throw StatusException(code, message as String?, details)
                    }
                }
            }
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
        // Reached for non-arrays, for other lengths, and for three-element arrays whose code or
        // message have the wrong types.
        throw IllegalArgumentException("Invalid envelope: $json")
    }

    override fun ignoreMessage(message: ByteBuffer, callback: BinaryReply) {
        // The decoded text is discarded and callback is never invoked.
        JsonMessages.decode(message)
    }

    override fun onMethodCall(
        message: MethodCall,
        reply: MethodChannel.Result,
    ) {
        // Codes 12 and other codes both reply with a null success; only code 19 leaves the call
        // unanswered.
        when (code) {
            12 -> reply.success(null)
            19 -> {}
            else -> reply.success(null)
        }
    }

    private fun handleResult(testartifact: MethodCall, runStatus: MethodChannel.Result) {
    }

    /**
     * Double-checked: the first read is unsynchronised, the second runs under this instance's
     * monitor, so separate instances lock separately. The application context is stored, so the
     * singleton does not hold an Activity, and !! throws if it is null.
     */
    internal fun getInstance(context: Context): PrintTester =
        PrintTester.instance ?: synchronized(this) {
            PrintTester.instance
                ?: PrintTester(context.applicationContext!!).also { PrintTester.instance = it }
        }

    public companion object {

        /**
         * Created when the companion initialises; CODE_8 is the instance getPrinterStatus uses for
         * retryConnect.
         */
        @JvmField
        val CODE_1 = PrinterChannelHandler(1)
        @JvmField
        val CODE_2 = PrinterChannelHandler(2)
        @JvmField
        val CODE_3 = PrinterChannelHandler(3)
        @JvmField
        val CODE_4 = PrinterChannelHandler(4)
        @JvmField
        val CODE_5 = PrinterChannelHandler(5)
        @JvmField
        val CODE_6 = PrinterChannelHandler(6)
        @JvmField
        val CODE_7 = PrinterChannelHandler(7)
        @JvmField
        val CODE_8 = PrinterChannelHandler(8)
        @JvmField
        val CODE_9 = PrinterChannelHandler(9)
        @JvmField
        val CODE_10 = PrinterChannelHandler(10)
        @JvmField
        val CODE_0 = PrinterChannelHandler(0)

        /** @return the matching [CodePage] for [name], or [CodePage.CP437]. */
        @JvmStatic
        fun lookupCharset(name: String?): CodePage =
            CodePage.entries.firstOrNull { it.name == name }
                ?: CodePage.CP437

        /**
         * Only IOException is swallowed; other exceptions from close still propagate.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (_: IOException) {
                }

            }
        }

        /**
         * Opens a fresh [PrintContext] for this job's connection type. Virtual printers
         * have no transport.
         */
        @JvmStatic
        @Throws(PrinterIOException::class)
        fun createTransport(context: Context, config: PrinterConfig): PrintContext = when (config.connection) {
            // Each call builds a new transport that the caller owns and must close, as
            // getPrinterStatus does with use.
            ConnectionType.BT_CLASSIC -> BluetoothPrinter(context, config.address, config.connectTimeoutMs)

            ConnectionType.BLE -> BluetoothPrinterConnection(context, config)

            ConnectionType.NETWORK -> NetworkPrinter(
                config.address,
                config.port,
                config.connectTimeoutMs,
            )

            ConnectionType.USB -> UsbPrinterTransport(context, config)

            // getPrinterStatus returns before reaching this for virtual printers.
            ConnectionType.VIRTUAL ->
                throw PrinterIOException(PrinterErrorCode.UNSUPPORTED, "Virtual printers have no transport")
        }

        /** Every APK backing this app: the base APK plus any installed config/feature splits. */
        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            // splitSourceDirs is null or empty when no splits are installed; the base APK always
            // comes first, so it is searched before any split.
            val appInfo = context.applicationInfo
            val splitSourceDirs = appInfo.splitSourceDirs
            return if (splitSourceDirs == null || splitSourceDirs.isEmpty()) {
                arrayOf(appInfo.sourceDir)
            } else {
                arrayOf(appInfo.sourceDir) + splitSourceDirs
            }
        }

        /**
         * Finds `lib/<abi>/<libName>` in any of this app's APKs (base + any splits) for any
         * of [abis], returning the open zip file and its entry as a [kotlin.Pair], or `null`
         * if absent.
         */
        @JvmStatic
        fun findLibraryInApks(
            context: Context,
            abis: Array<String>,
            libraryName: String,
            log: SpannedLabel,
        ): kotlin.Pair<ZipFile, ZipEntry>? {
            // APKs are searched in order, and within one APK the first matching ABI in abis wins.
            // The returned ZipFile stays open for the caller to close; ZipFiles without a match
            // are closed before the next APK is tried.
            for (apkPath in getApkPaths(context)) {
                var zipfile: ZipFile? = null
                // Opening is tried up to five times and stops after the first success; an APK that
                // still cannot be opened is skipped.
                repeat(5) {
                    if (zipfile == null) zipfile = try {
                        ZipFile(File(apkPath), ZipFile.OPEN_READ)
                    } catch (_: IOException) {
                        null
                    }


                }
                val file = zipfile ?: continue

                repeat(5) {
                    for (abi in abis) {
                        // E.g. abi "arm64-v8a" and libraryName "libfoo.so" give
                        // "lib/arm64-v8a/libfoo.so", with separatorChar as the separator.
                        val entry = "lib" + File.separatorChar + abi + File.separatorChar + libraryName
                        log.log("Looking for %s in APK %s...", entry, apkPath)
                        file.getEntry(entry)?.let { return file to it }
                    }

                }
                closeQuietly(file)
            }
            return null
        }

        /** @return every ABI directory in which [libraryName] is packaged, across all APKs. */
        @JvmStatic
        fun findAbisWithLibrary(context: Context, libraryName: String): Array<String> {
            // Group 1 captures a single path segment, e.g. "lib/x86_64/libfoo.so" yields "x86_64",
            // while "lib/a/b/libfoo.so" does not match.
            val pattern = Pattern.compile(
                "lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName)
            // The set removes ABIs found in several APKs, so the returned array has no duplicates
            // and no guaranteed order.
            val abis = HashSet<String>()

            for (apkPath in getApkPaths(context)) {
                val zipFile = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    // An APK that cannot be opened is skipped and the scan continues with the
                    // rest.
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) abis.add(matcher.group(1))
                }
                closeQuietly(zipFile)
            }
            return abis.toTypedArray<String>()
        }


    }

}
