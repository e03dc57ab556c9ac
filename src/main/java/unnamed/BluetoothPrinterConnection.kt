/*
 * Opens a BLE GATT link to the configured printer address, picks a writable characteristic, turns
 * on notifications, then streams bytes in chunks sized from the negotiated MTU. The suspend
 * methods and the GATT callback meet through CompletableDeferred fields: each step stores a fresh
 * deferred before starting an operation, and the callback completes whichever one is current.
 * connect must succeed before write, since write needs both the gatt and the characteristic that
 * connect sets. Notification payloads collect in a lock-guarded buffer that read drains all at
 * once.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Bluetooth Low Energy transport.
 *
 * Keeps one GATT connection open and writes bytes to a writable characteristic of the printer.
 * [read] returns the buffered response bytes, or an empty array when none arrive in time.
 */
class BluetoothPrinterConnection(
    @JvmField val context: Context,
    private val config: PrinterConfig,
) : PrintContext {

    /**
     * Set only after connectGatt returns a client, and cleared by close; write treats null as not
     * connected.
     */
    @Volatile private var gatt: BluetoothGatt? = null
    @Volatile private var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Each slot holds the deferred for the operation now in flight. connect, enableNotifications
     * or write replaces it before starting that operation, and gattCallback completes it.
     */
    @Volatile private var connectResult: CompletableDeferred<Boolean>? = null
    @Volatile private var discoverResult: CompletableDeferred<Boolean>? = null
    @Volatile private var mtuResult: CompletableDeferred<Boolean>? = null
    /**
     * Shared by descriptor writes and characteristic writes, so only one of those can be awaited
     * at a time.
     */
    @Volatile private var writeAck: CompletableDeferred<Boolean>? = null
    /**
     * Follows onConnectionStateChange, so a dropped link makes write fail at once.
     */
    @Volatile private var connected = false
    /**
     * The default ATT MTU until onMtuChanged reports the negotiated value. write uses mtu - 3 as
     * the payload size.
     */
    @Volatile private var mtu = 23

    /**
     * Guards responseBuffer, which the callback thread writes and read drains.
     */
    private val lock = Any()
    private val responseBuffer = ByteArrayOutputStream()

    override val isReady: Boolean = true

    override suspend fun connect() {
        // A repeat call on a live link that already has a characteristic does nothing.
        if (connected && characteristic != null) return
        if (!hasBluetoothPermission(context)) {
            throw PrinterException(PrinterErrorKind.PERMISSION, "Bluetooth permission not granted")
        }
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            ?: throw PrinterException(PrinterErrorKind.UNSUPPORTED, "This device has no Bluetooth")
        val adapter = manager.adapter
            ?: throw PrinterException(PrinterErrorKind.UNSUPPORTED, "This device has no Bluetooth")
        if (!adapter.isEnabled) throw PrinterException(PrinterErrorKind.UNAVAILABLE, "Bluetooth is turned off")
        if (!BluetoothAdapter.checkBluetoothAddress(config.address)) {
            throw PrinterException(PrinterErrorKind.UNAVAILABLE, "Invalid Bluetooth address ${config.address}")
        }

        val device = adapter.getRemoteDevice(config.address)
        // A GATT client left from a dropped link is released before another is opened.
        close()
        val connDeferred = CompletableDeferred<Boolean>()
        // Stored before connectGatt so that a callback firing at once finds it.
        connectResult = connDeferred
        val gattInstance = withContext(Dispatchers.Main) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            } else {
                @Suppress("DEPRECATION") device.connectGatt(context, false, gattCallback)
            }
        } ?: throw PrinterException(PrinterErrorKind.UNAVAILABLE, "Could not start a BLE connection")
        gatt = gattInstance

        // A timeout yields null, read as false, the same result as a disconnect callback.
        val linkUp = withTimeoutOrNull(config.connectTimeoutMs.toLong()) { connDeferred.await() } ?: false
        if (!linkUp) {
            close()
            throw PrinterException(PrinterErrorKind.TIMEOUT, "Could not connect to BLE printer ${config.address}")
        }

        val mtuDeferred = CompletableDeferred<Boolean>()
        mtuResult = mtuDeferred
        // Asks for 247 bytes. If the request is refused or gets no answer within 2 s, connect goes
        // on with the current mtu, so this step never fails the connection.
        if (gattInstance.requestMtu(247)) {
            withTimeoutOrNull(2_000) { mtuDeferred.await() }
        }

        val discoverDeferred = CompletableDeferred<Boolean>()
        discoverResult = discoverDeferred
        // A false return means the request was not queued, so no callback would ever come.
        if (!gattInstance.discoverServices()) {
            close(); throw PrinterException(PrinterErrorKind.TIMEOUT, "BLE service discovery failed")
        }
        val discovered = withTimeoutOrNull(8_000) { discoverDeferred.await() } ?: false
        if (!discovered) {
            close()
            throw PrinterException(PrinterErrorKind.TIMEOUT, "BLE service discovery failed")
        }

        // A blank or malformed setting becomes null. For the write UUID, null leads to automatic
        // selection.
        val preferred = config.bleWriteUuid.toUuidOrNull()
        val preferredService = config.bleServiceUuid.toUuidOrNull()
        // With a configured characteristic UUID, only that characteristic is accepted. It is
        // looked up in the configured service, or else in every service, with no fallback to
        // automatic search.
        val selected = (if (preferred != null) {
            val services = if (preferredService != null) {
                gattInstance.getService(preferredService)?.let { listOf(it) } ?: emptyList()
            } else {
                gattInstance.services
            }
            services.firstNotNullOfOrNull { it.getCharacteristic(preferred) }
        } else {
            // Known printer services first, then any writable characteristic outside the
            // generic access (0x1800) and generic attribute (0x1801) services.
            preferredServiceUuids.firstNotNullOfOrNull { serviceUuid ->
                gattInstance.getService(serviceUuid)?.characteristics
                    ?.firstOrNull { (it.properties and WRITABLE_PROPERTIES) != 0 }
            }
                ?: gattInstance.services
                    .filterNot { it.uuid.toString().startsWith("00001800") || it.uuid.toString().startsWith("00001801") }
                    .flatMap { it.characteristics }
                    .firstOrNull { (it.properties and WRITABLE_PROPERTIES) != 0 }
        }) ?: run {
            // Releases the link so that a later connect starts from a clean state.
            close()
            throw PrinterException(
                PrinterErrorKind.UNSUPPORTED,
                "No writable characteristic found. Set the printer's BLE service/characteristic UUID in its settings.",
            )
        }
        characteristic = selected

        // If the chosen characteristic cannot notify, the first notifying characteristic in any
        // service is subscribed instead, so replies can still reach read. If none exists, read
        // only times out.
        if ((selected.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            gattInstance.services.flatMap { it.characteristics }
                .firstOrNull { (it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 }
                ?.let {
                    // A throw here is swallowed, and the descriptor write below still runs.
                    try { gattInstance.setCharacteristicNotification(it, true) } catch (_: Throwable) {}
                    enableNotifications(gattInstance, it)
                }
        } else {
            try { gattInstance.setCharacteristicNotification(selected, true) } catch (_: Throwable) {}
            enableNotifications(gattInstance, selected)
        }
    }

    /**
     * Writes ENABLE_NOTIFICATION_VALUE to the characteristic's client configuration descriptor, as
     * the printer sends notifications only once asked there, and waits for the write's answer.
     */
    @Suppress("DEPRECATION")
    private suspend fun enableNotifications(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // With no descriptor there is nothing to enable, and the method returns at once.
        val descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID) ?: return
        // Taking the writeAck slot means onDescriptorWrite completes this deferred.
        val ack = CompletableDeferred<Boolean>().also { writeAck = it }
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        val started = runCatching {
            // From API 33 the call returns a status code. Older releases take the value set on the
            // descriptor and return a Boolean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS
            } else {
                descriptor.value = value
                gatt.writeDescriptor(descriptor)
            }
        }.getOrDefault(false)
        // The answer is not checked, so a failed or missing reply after 2 s still lets connect
        // finish.
        if (started) withTimeoutOrNull(2_000) { ack.await() }
    }

    override suspend fun write(bytes: ByteArray, length: Int) {
        val activeGatt = gatt ?: throw PrinterException(PrinterErrorKind.CONNECTION_LOST, "BLE printer not connected")
        val target = characteristic ?: throw PrinterException(PrinterErrorKind.CONNECTION_LOST, "BLE printer not connected")
        // The callback clears connected before close clears gatt, so this check covers a link that
        // dropped in between.
        if (!connected) throw PrinterException(PrinterErrorKind.CONNECTION_LOST, "BLE printer not connected")

        val canWriteNoResponse = (target.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
        val canWriteWithResponse = (target.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
        // Write-without-response is used when it is the only option, or when both are allowed and
        // bleWriteWithoutResponse is set. For example, properties with only PROPERTY_WRITE give
        // WRITE_TYPE_DEFAULT.
        val useNoResponse = (canWriteNoResponse && canWriteWithResponse && config.bleWriteWithoutResponse) || (canWriteNoResponse && !canWriteWithResponse)
        val writeType = if (useNoResponse) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT

        val configured = config.bleChunkSize
        // A setting of zero or less derives the size from the MTU. For example, mtu 247 gives 244,
        // the default 23 gives 20, and a setting of 1000 is clamped to 512.
        val chunkSize = (if (configured <= 0) mtu - 3 else configured).coerceIn(20, 512)
        var offset = 0
        while (offset < length) {
            // Lets cancellation stop a long job between chunks.
            currentCoroutineContext().ensureActive()
            val end = minOf(offset + chunkSize, length)
            val chunk = bytes.copyOfRange(offset, end)
            val ack = if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                // A fresh deferred per chunk, stored before the write, so onCharacteristicWrite
                // completes this chunk's ack and no earlier one.
                CompletableDeferred<Boolean>().also { writeAck = it }
            else null

            // A refused write is tried once more after 30 ms. A second refusal ends the job.
            if (!writeChunk(activeGatt, target, chunk, writeType)) {
                delay(30)
                if (!writeChunk(activeGatt, target, chunk, writeType)) {
                    throw PrinterException(PrinterErrorKind.CONNECTION_LOST, "BLE write rejected")
                }
            }
            val acknowledged = if (ack != null) {
                // No callback within 5 s, a failed status, or a disconnect all end as false.
                withTimeoutOrNull(5_000) { ack.await() } ?: false
            } else {
                // Write-without-response has no acknowledgement to wait for; pause briefly between chunks.
                delay(8)
                true
            }
            if (!acknowledged) throw PrinterException(PrinterErrorKind.CONNECTION_LOST, "BLE write was not acknowledged")
            // For example, length 50 with chunkSize 20 sends bytes 0-20, 20-40 and 40-50. Bytes
            // past length are never sent.
            offset = end
        }
    }

    override suspend fun read(timeoutMs: Int): ByteArray {
        // Polls every 20 ms until the deadline. The first non-empty check returns everything
        // buffered so far, possibly several notifications joined, and clears the buffer.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            synchronized(lock) {
                if (responseBuffer.size() > 0) {
                    val bytes = responseBuffer.toByteArray()
                    responseBuffer.reset()
                    return bytes
                }
            }
            delay(20)
        }
        // Reached at once when timeoutMs is zero or negative.
        return ByteArray(0)
    }
    /**
     * Starts one characteristic write and reports only whether the stack accepted it. The outcome
     * arrives later in onCharacteristicWrite.
     */
    @Suppress("DEPRECATION")
    private fun writeChunk(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        chunk: ByteArray,
        writeType: Int,
    ): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(characteristic, chunk, writeType) ==
                BluetoothGatt.GATT_SUCCESS
        } else {
            // Before API 33 the write type and payload travel on the characteristic object itself,
            // so both are set just before the call.
            characteristic.writeType = writeType
            characteristic.value = chunk
            gatt.writeCharacteristic(characteristic)
        }
    }

    /**
     * Clears the state before tearing down. disconnect and close are wrapped separately, so a
     * throw from the first does not skip the second.
     */
    override fun close() {
        connected = false
        characteristic = null
        val active = gatt
        gatt = null
        runCatching { active?.disconnect() }
        runCatching { active?.close() }
    }

    /**
     * Called by the Bluetooth stack, not on the coroutine. It only completes deferreds, updates
     * link state and fills the buffer.
     */
    @JvmField val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true
                connectResult?.complete(true)
            } else {
                // Any state other than connected fails the pending connect, discovery and write
                // waits, so they end early instead of running to their timeouts.
                connected = false
                connectResult?.complete(false)
                discoverResult?.complete(false)
                writeAck?.complete(false)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // A non-success status makes connect throw.
            discoverResult?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // Stored whatever the status, so write sizes its chunks from whatever value is
            // reported.
            this@BluetoothPrinterConnection.mtu = mtu
            mtuResult?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Completes either a characteristic-write ack or a notification-enable ack, whichever
            // is current.
            writeAck?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Shares the writeAck slot with characteristic writes.
            writeAck?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // This older callback form reads the payload from the characteristic object.
            val value = characteristic.value
            if (value != null && value.isNotEmpty()) {
                synchronized(lock) { responseBuffer.write(value) }
            }
        }
    }

    private companion object {
        // PROPERTY_WRITE_NO_RESPONSE | PROPERTY_WRITE
        const val WRITABLE_PROPERTIES =
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_WRITE
        /**
         * Tried in this order when no write UUID is configured.
         */
        val preferredServiceUuids = listOf(
            "49535343-fe7d-4ae5-8fa9-9fafd205e455",
            "e7810a71-73ae-499d-8c15-faa9aef0c3f2",
            "0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ffe0-0000-1000-8000-00805f9b34fb",
            "000018f0-0000-1000-8000-00805f9b34fb",
            "0000fee7-0000-1000-8000-00805f9b34fb"
        ).map { UUID.fromString(it) }
        /**
         * The standard client characteristic configuration descriptor that enableNotifications
         * writes.
         */
        val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

/** The UUID this text names, or null when it is blank or not a UUID. */
private fun String.toUuidOrNull(): UUID? = if (isBlank()) null else runCatching { UUID.fromString(trim()) }.getOrNull()
