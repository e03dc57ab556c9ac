/*
 * Tests retryConnect on PrinterChannelHandler.CODE_8, the error kinds NetworkPrinter.connect
 * raises for refused, unknown-host and timed-out connects, and CODE_8.checkAdapterEnabled for each
 * connection kind. FlakyPrinter is a PrintContext whose connect throws the listed kinds in turn.
 * It records each attempt's wall-clock time and each close, so tests can count attempts and
 * measure the waits between them. Refused and timed-out connects come from real local sockets: a
 * bound socket that never listens, and a listener whose one-slot backlog is filled first.
 */
package com.kt.solutions.ktprintservice.transport

import com.kt.solutions.ktprintservice.TransportCommands
import com.kt.solutions.ktprintservice.service.KTPrintService
import com.kt.solutions.stubs.printer.EscPosPrinterStub
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.NetworkPrinter
import unnamed.PrintContext
import unnamed.PrinterChannelHandler
import unnamed.PrinterErrorKind
import unnamed.PrinterErrorKind.CONNECTION_LOST
import unnamed.PrinterErrorKind.CONNECTION_REFUSED
import unnamed.PrinterErrorKind.IO
import unnamed.PrinterErrorKind.PERMISSION
import unnamed.PrinterErrorKind.TIMEOUT
import unnamed.PrinterErrorKind.UNAVAILABLE
import unnamed.PrinterErrorKind.UNSUPPORTED
import unnamed.PrinterException
import unnamed.printerConfigFromJson

/** retryConnect, the TCP connect's error mapping, and the print service's availability check. */
@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /** Fails its connects with [failures], in turn, then connects. */
    private class FlakyPrinter(private val failures: List<PrinterErrorKind>) : PrintContext {
        /**
         * Holds the wall-clock time of each connect. Its size is the attempt count, which also
         * selects the failure for that attempt.
         */
        val connects = mutableListOf<Long>()
        var closes = 0
        override val isReady = false
        override suspend fun connect() {
            connects += System.currentTimeMillis()
            // Attempt n throws the n-th listed kind, named by the kind. Once the list is used up,
            // connect returns normally.
            failures.getOrNull(connects.size - 1)?.let { throw PrinterException(it, it.name) }
        }
        override suspend fun write(bytes: ByteArray, length: Int) {}
        override suspend fun read(timeoutMs: Int) = ByteArray(0)
        /**
         * Counted so the test can see that each failed attempt was closed before the next try.
         */
        override fun close() { closes++ }
    }

    /**
     * runBlocking lets the suspending retry, waits included, finish before the assertions read the
     * printer.
     */
    private fun retry(printer: FlakyPrinter, attempts: Int) = runBlocking { PrinterChannelHandler.CODE_8.retryConnect(printer, attempts) }

    @Test
    fun transientFailuresAreRetriedAfter600MsTimesTheAttempt() {
        val printer = FlakyPrinter(listOf(TIMEOUT, CONNECTION_REFUSED))
        retry(printer, 3)
        assertEquals(3, printer.connects.size)
        assertEquals(2, printer.closes)
        // With TIMEOUT, then CONNECTION_REFUSED, and three attempts, the third connect succeeds.
        // The gap before attempt 2 is 600 ms up to under 1200 ms, and the gap before attempt 3 is
        // at least 1200 ms. So the wait grows as 600 ms times the attempt number.
        val (first, second, third) = printer.connects
        assertTrue(second - first in 600 until 1200)
        assertTrue(third - second >= 1200)

        // UNAVAILABLE is retried too, but with two attempts both fail, and the last kind is
        // rethrown.
        val unavailable = FlakyPrinter(listOf(UNAVAILABLE, UNAVAILABLE))
        assertEquals(UNAVAILABLE, assertThrows(PrinterException::class.java) { retry(unavailable, 2) }.errorCode)
        assertEquals(2, unavailable.connects.size)
    }

    @Test
    fun otherFailuresAreThrownWithoutRetry() {
        // Each of these kinds ends the retry on the first attempt, even though three attempts are
        // allowed.
        for (kind in listOf(IO, PERMISSION, UNSUPPORTED, CONNECTION_LOST)) {
            val printer = FlakyPrinter(listOf(kind))
            assertEquals(kind, assertThrows(PrinterException::class.java) { retry(printer, 3) }.errorCode)
            assertEquals(1, printer.connects.size)
        }
    }

    /**
     * Returns the PrinterException that connecting to this host and port must throw.
     */
    private fun connectError(host: String, port: Int): PrinterException =
        assertThrows(PrinterException::class.java) { runBlocking { NetworkPrinter(host, port, 300).connect() } }

    @Test
    fun connectErrorsMapToTheirKinds() {
        // A port held by a socket that does not listen refuses connects.
        Socket().use { held ->
            held.bind(InetSocketAddress("127.0.0.1", 0))
            val refused = connectError("127.0.0.1", held.localPort)
            assertEquals(CONNECTION_REFUSED, refused.errorCode)
            assertTrue(refused.message!!.startsWith("Connection refused by 127.0.0.1:${held.localPort}"))
        }

        // The .invalid top-level domain is reserved and never resolves, so this must map to
        // UNAVAILABLE with an Unknown host message.
        val unknown = connectError("printer.invalid", 9100)
        assertEquals(UNAVAILABLE to "Unknown host printer.invalid", unknown.errorCode to unknown.message)

        // A listener whose backlog is full lets new connects time out.
        ServerSocket(0, 1).use { server ->
            val held = mutableListOf<Socket>()
            // Keeps opening client sockets until one connect times out, which shows the backlog is
            // full. Every socket is kept in held so it can be closed afterwards.
            while (runCatching { Socket().also { held += it }.connect(InetSocketAddress("127.0.0.1", server.localPort), 300) }
                    .exceptionOrNull() !is SocketTimeoutException) Unit
            // With the backlog full, the printer's own connect times out and must map to TIMEOUT
            // with host and port in the message.
            val timeout = connectError("127.0.0.1", server.localPort)
            assertEquals(TIMEOUT to "Timed out connecting to 127.0.0.1:${server.localPort}", timeout.errorCode to timeout.message)
            held.forEach { it.close() }
        }
    }

    @Test
    fun checkAdapterEnabledAnswersPerConnectionKind() {
        // Robolectric builds a real service instance, which is passed to the adapter check.
        val service = Robolectric.setupService(KTPrintService::class.java)
        fun enabled(fields: String) = runBlocking {
            PrinterChannelHandler.CODE_8.checkAdapterEnabled(service, printerConfigFromJson(JSONObject("""{"id":"p",$fields}""")))
        }
        val bt = """"connection":"bt_classic","address":"00:11:22:33:44:55""""
        val ble = """"connection":"ble","address":"00:11:22:33:44:55""""
        // Bluetooth Classic and LE both follow the adapter's enabled state, toggled here on its
        // shadow.
        shadowOf(TransportCommands.adapter()).setEnabled(false)
        assertEquals(listOf(false, false), listOf(enabled(bt), enabled(ble)))
        shadowOf(TransportCommands.adapter()).setEnabled(true)
        assertEquals(listOf(true, true), listOf(enabled(bt), enabled(ble)))

        // For network printers the check reaches the port: a listening stub counts as enabled, and
        // a bound socket that does not listen does not.
        EscPosPrinterStub(0).use { assertTrue(enabled(""""connection":"network","address":"127.0.0.1","port":${it.port()}""")) }
        Socket().use { held ->
            held.bind(InetSocketAddress("127.0.0.1", 0))
            assertEquals(false, enabled(""""connection":"network","address":"127.0.0.1","port":${held.localPort}"""))
        }

        val usb = """"connection":"usb","usbVendorId":1208,"usbProductId":514"""
        // USB counts as enabled only once a device with the configured vendor and product ids is
        // registered.
        assertEquals(false, enabled(usb))
        TransportCommands.usbPrinter(1208, 514, TransportCommands.answers("ready"), System.out)
        assertEquals(true, enabled(usb))

        // A virtual printer answers true with no setup at all.
        assertEquals(true, enabled(""""connection":"virtual""""))
    }
}
