/*
 * The common interface of the printer transports; the ESC/POS driver uses only this, so any
 * transport that implements it can carry a job.
 */
package unnamed

import java.io.Closeable

/** An open line to a printer: connect, write bytes, read what the printer answers, close. */
interface PrintContext : Closeable {
    /** True while the connection is usable. */
    val isReady: Boolean

    suspend fun connect()

    suspend fun write(bytes: ByteArray, length: Int)

    /** What the printer sent within [timeoutMs]; empty when nothing came. */
    suspend fun read(timeoutMs: Int): ByteArray

    override fun close()
}
