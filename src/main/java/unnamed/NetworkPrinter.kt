/*
 * Implements PrintContext over one Socket held in socket. connect, write and read each switch to
 * Dispatchers.IO and run a helper job given this instance. isReady looks only at that field, so it
 * turns false as soon as close clears it.
 */
package unnamed

import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Raw TCP transport (port 9100 style): ESC/POS bytes go straight to the socket. */
class NetworkPrinter(@JvmField val host: String, @JvmField val port: Int, timeoutMs: Int) : PrintContext {
    @JvmField val connectTimeout = timeoutMs

    @Volatile @JvmField var socket: Socket? = null

    override val isReady: Boolean
        get() = socket?.let { it.isConnected && !it.isClosed } ?: false

    override suspend fun connect() {
        withContext(Dispatchers.IO) {
            val scopeContext = coroutineContext
            ConnectPrinterLambda(this@NetworkPrinter, null, 2).invoke(CoroutineScope { scopeContext }, null)
        }
    }

    override suspend fun write(bytes: ByteArray, length: Int) {
        withContext(Dispatchers.IO, PrintTransferJob(this, length, bytes, null, 2))
    }

    override suspend fun read(timeoutMs: Int): ByteArray = withContext(Dispatchers.IO, ReadJob(this, timeoutMs, null, 0))

    /** Opens and closes a connection: reachable with the time it took, or the connect error. */
    suspend fun probe(): ProbeResult {
        val start = System.nanoTime()
        return try {
            connect()
            // Latency is elapsed nanoTime converted to milliseconds: 42,000,000 ns gives 42.
            ProbeResult(true, "Connected", latencyMs = (System.nanoTime() - start) / 1_000_000)
        } catch (e: PrinterException) {
            ProbeResult(false, e.message.orEmpty())
        } finally {
            // This runs after both success and failure, so a probe does not keep its connection;
            // errors other than PrinterException still propagate.
            close()
        }
    }

    override fun close() {
        val open = socket
        socket = null
        runCatching { open?.close() }
    }
}
