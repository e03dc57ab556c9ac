/*
 * Sends print data to a Bluetooth printer over an RFCOMM socket held in socket. connect, write and
 * read each switch to the IO dispatcher and hand this printer to ConnectPrinterLambda,
 * PrintTransferJob and ReadJob. attachSocket puts a time limit on the blocking connect. isReady is
 * true only while a socket is set and reports itself connected.
 */
package unnamed

import android.bluetooth.BluetoothSocket
import android.content.Context
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Bluetooth classic transport: an RFCOMM socket to the printer's serial port service. */
class BluetoothPrinter(@JvmField val context: Context, @JvmField val address: String, private val connectTimeoutMs: Int) : PrintContext {
    /**
     * Volatile, so a socket set on an IO thread is seen by isReady and close on any thread.
     */
    @Volatile @JvmField var socket: BluetoothSocket? = null

    override val isReady: Boolean
        get() = socket?.isConnected == true

    override suspend fun connect() {
        withContext(Dispatchers.IO) {
            val scopeContext = coroutineContext
            ConnectPrinterLambda(this@BluetoothPrinter, null, 1).invoke(CoroutineScope { scopeContext }, null)
        }
    }

    override suspend fun write(bytes: ByteArray, length: Int) {
        withContext(Dispatchers.IO, PrintTransferJob(this, length, bytes, null, 1))
    }

    override suspend fun read(timeoutMs: Int): ByteArray = withContext(Dispatchers.IO, ReadJob(this, timeoutMs, null, 1))

    override fun close() {
        val open = socket
        // Cleared before closing, so isReady turns false at once; any failure from close is
        // ignored.
        socket = null
        runCatching { open?.close() }
    }

    companion object {
        /** The serial port profile. */
        @JvmField
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        /** Connects the socket, giving up after the printer's connect timeout. */
        @JvmStatic
        fun attachSocket(printer: BluetoothPrinter, socket: BluetoothSocket) {
            // socket.connect runs on a separate thread so that this thread can stop waiting once
            // connectTimeoutMs has passed; the latch signals that the connect has finished.
            val done = CountDownLatch(1)
            var failure: IOException? = null
            Thread {
                try {
                    socket.connect()
                } catch (e: IOException) {
                    failure = e
                }
                done.countDown()
            }.start()
            // On timeout the socket is closed, which aborts the connect still blocked on the other
            // thread, and a BluetoothTimeoutException is thrown; e.g. with 8000 the message ends
            // with after 8000 ms.
            if (!done.await(printer.connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)) {
                runCatching { socket.close() }
                throw BluetoothTimeoutException("Bluetooth connect timed out after ${printer.connectTimeoutMs} ms")
            }
            // The latch was counted down, so the connect either succeeded or stored its
            // IOException, which is rethrown here; the latch makes that write visible to this
            // thread.
            failure?.let { throw it }
        }
    }
}

/** A Bluetooth connect that did not finish in time. */
class BluetoothTimeoutException(message: String) : IOException(message)
