package unnamed

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/** Push the first [length] of [bytes] to a Bluetooth printer, in chunks. */
internal suspend fun sendBluetooth(printer: BluetoothPrinter, bytes: ByteArray, length: Int, scope: CoroutineScope) {
    val socket = printer.socket ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Bluetooth printer not connected")
    val out = socket.outputStream ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Bluetooth printer not connected")
    try {
        var offset = 0
        while (offset < length) {
            // Cancellation is checked between chunks, so chunks already written stay sent when the
            // job is cancelled.
            scope.ensureActive()
            // Bluetooth flushes after every 1 KiB chunk, while the TCP path flushes once at the
            // end.
            val len = (length - offset).coerceAtMost(CHUNK_BLUETOOTH)
            out.write(bytes, offset, len)
            out.flush()
            offset += len
        }
    } catch (e: IOException) {
        throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Bluetooth connection lost while sending", e)
    }
}

/** Bytes per Bluetooth write. */
private const val CHUNK_BLUETOOTH = 1024

/** Push the job to the raw-socket printer over TCP, chunked, then flush. */
internal suspend fun sendSocket(printer: NetworkPrinter, bytes: ByteArray, length: Int, scope: CoroutineScope) {
    val out = printer.socket?.getOutputStream() ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Not connected")
    try {
        var offset = 0
        while (offset < length) {
            scope.ensureActive()
            val len = (length - offset).coerceAtMost(CHUNK_SOCKET)
            out.write(bytes, offset, len)
            offset += len
        }
        out.flush()
    } catch (e: IOException) {
        throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "Connection to ${printer.host}:${printer.port} lost while sending", e)
    }
}

/** Bytes per socket write. */
private const val CHUNK_SOCKET = 16 * 1024

/** Push the first [length] of [bytes] to the claimed USB printer, split into bulk transfers. */
internal suspend fun sendUsb(printer: UsbPrinterTransport, bytes: ByteArray, length: Int, scope: CoroutineScope) {
    val connection = printer.connection ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "USB printer not connected")
    val endpoint = printer.writeEndpoint ?: throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "USB printer not connected")
    // Each bulk transfer carries at most 16 packets (of at least 64 bytes each).
    val chunkLimit = (endpoint.maxPacketSize.coerceAtLeast(64)) * 16
    var offset = 0
    while (offset < length) {
        scope.ensureActive()
        val len = (length - offset).coerceAtMost(chunkLimit)
        // The array is passed without copying only when one transfer covers all of it. Otherwise
        // the slice is copied, because the chunk is sent from index 0.
        val chunk = if (offset == 0 && len == bytes.size) bytes else bytes.copyOfRange(offset, offset + len)
        // The timeout is 10 seconds per transfer.
        val sent = connection.bulkTransfer(endpoint, chunk, len, 10_000)
        if (sent < 0) throw PrinterIOException(PrinterErrorKind.CONNECTION_LOST, "USB write failed — printer unplugged?")
        // A short write advances only by the bytes accepted, and the rest is retried on the next
        // pass.
        offset += sent
    }
}

/** Job that runs a receipt test print of a file on [printer]. */
internal fun receiptTestJob(tester: PrintTester, printer: PrinterConfig): suspend (File) -> PrintResult =
    { file -> tester.runTest(PrintRequest(file, printer, 1, false, DuplexMode.NONE, 0, 0, 0, "Receipt test")) }

/**
 * The write body a transport runs on the IO dispatcher: kind 1 sends to a BluetoothPrinter, 2 to a
 * NetworkPrinter, 4 to a USB printer.
 */
class PrintTransferJob(
    private val printer: Any?,
    private val length: Int,
    private val bytes: ByteArray,
    completion: kotlin.coroutines.Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> sendBluetooth(printer as BluetoothPrinter, bytes, length, scope)
            2 -> sendSocket(printer as NetworkPrinter, bytes, length, scope)
            else -> sendUsb(printer as UsbPrinterTransport, bytes, length, scope)
        }
    }
}
