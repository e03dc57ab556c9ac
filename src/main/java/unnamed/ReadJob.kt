/*
 * Suspending read from the transport that kind selects, returning at most one buffer of bytes. An
 * empty array means nothing arrived in time. A missing connection throws PrinterIOException with
 * CONNECTION_LOST.
 */
package unnamed

import java.io.InputStream
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Reads what a printer sent within [timeoutMs], on the IO dispatcher. Kind 0 reads a
 * NetworkPrinter's socket, 1 a BluetoothPrinter's socket, 2 a USB printer's bulk-in endpoint.
 */
class ReadJob(private val printer: Any?, private val timeoutMs: Int, completion: kotlin.coroutines.Continuation<*>?, private val kind: Int) :
    suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray = when (kind) {
        0 -> {
            val socket = (printer as NetworkPrinter).socket ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Not connected")
            // A socket timeout of 0 means wait forever, so a timeoutMs of zero or less is raised
            // to 1 ms.
            socket.soTimeout = timeoutMs.coerceAtLeast(1)
            try {
                readAvailable(socket.getInputStream())
            } catch (e: SocketTimeoutException) {
                ByteArray(0)
            }
        }
        1 -> {
            val input = (printer as BluetoothPrinter).socket?.inputStream
                ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Bluetooth printer not connected")
            // Bluetooth streams have no read timeout: wait for data to arrive, up to the timeout.
            val deadline = System.currentTimeMillis() + timeoutMs
            // delay suspends rather than sleeps, so the 20 ms polls do not hold the thread.
            while (input.available() == 0 && System.currentTimeMillis() < deadline) delay(20)
            if (input.available() == 0) ByteArray(0) else readAvailable(input)
        }
        else -> {
            val usb = printer as UsbPrinterTransport
            val connection = usb.connection ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "USB printer not connected")
            val endpoint = usb.readEndpoint
            if (endpoint == null) {
                ByteArray(0)
            } else {
                val buffer = ByteArray(endpoint.maxPacketSize.coerceAtLeast(64))
                val read = connection.bulkTransfer(endpoint, buffer, buffer.size, timeoutMs)
                // bulkTransfer returns a negative count on failure or timeout, and that becomes an
                // empty array.
                if (read > 0) buffer.copyOf(read) else ByteArray(0)
            }
        }
    }

    /** One blocking read, then whatever else is already buffered. */
    private fun readAvailable(input: InputStream): ByteArray {
        val buffer = ByteArray(256)
        // This read blocks until a byte arrives, the timeout fires or the stream ends. A result of
        // -1 at end of stream gives an empty array.
        val first = input.read(buffer)
        if (first <= 0) return ByteArray(0)
        var length = first
        // Only bytes already buffered are added, up to 256 in all. If 300 bytes are waiting, 256
        // come back and the other 44 stay for the next read.
        while (length < buffer.size && input.available() > 0) {
            val more = input.read(buffer, length, buffer.size - length)
            if (more <= 0) break
            length += more
        }
        return buffer.copyOf(length)
    }
}
