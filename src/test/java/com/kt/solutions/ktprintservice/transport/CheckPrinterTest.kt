/*
 * Exercises checkPrinter through the messenger for network ESC/POS, virtual, IPP, Bluetooth
 * Classic, Bluetooth LE and USB printers, each backed by a local fake. Most tests save a printer
 * with the fixed id p through check and then ask checkPrinter for it by id. summary flattens the
 * six reply fields the assertions compare. Replies come asynchronously, so call reads
 * DartUi.lastReply only after AppConsole.awaitReplies. Before each test a fresh UI is started and
 * the Bluetooth connect permission is granted on the application.
 */
package com.kt.solutions.ktprintservice.transport

import com.kt.solutions.ktprintservice.AppConsole
import com.kt.solutions.ktprintservice.IppPrinter
import com.kt.solutions.ktprintservice.TestUi
import com.kt.solutions.ktprintservice.TransportCommands
import com.kt.solutions.stubs.dart.DartUi
import com.kt.solutions.stubs.printer.EscPosPrinterStub
import java.net.InetSocketAddress
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** checkPrinter as the UI calls it through the messenger, for each connection kind. */
@RunWith(RobolectricTestRunner::class)
class CheckPrinterTest {
    private lateinit var ui: DartUi

    @Before
    fun startApp() {
        ui = TestUi.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT")
    }

    private fun call(method: String, arguments: String): Map<*, *> {
        ui.call(method, arguments)
        AppConsole.awaitReplies(ui)
        // If the call ended in an error, lastReply is null and this cast throws, failing the test.
        return ui.lastReply() as Map<*, *>
    }

    /** Saves the printer with these JSON fields and checks it by id. */
    private fun check(fields: String): Map<*, *> {
        // Saving id p again must not fail, because the USB and status-bit tests save it more than
        // once.
        call("savePrinter", """{"printer":{"id":"p","name":"P",$fields}}""")
        return call("checkPrinter", """{"id":"p"}""")
    }

    /**
     * The order is reachable, ready, paperOut, coverOpen, error, message, and the expected lists
     * below follow it.
     */
    private fun summary(r: Map<*, *>) = listOf(r["reachable"], r["ready"], r["paperOut"], r["coverOpen"], r["error"], r["message"])

    @Test
    fun networkPrinterReportsItsStatusOrTheConnectError() {
        EscPosPrinterStub(0).use { stub ->
            val ready = check(""""connection":"network","protocol":"escpos","address":"127.0.0.1","port":${stub.port()}""")
            assertEquals(listOf(true, true, false, false, false, "Connected and ready"), summary(ready))
            // Latency is only checked to be a number, since its value varies from run to run.
            assertTrue(ready["latencyMs"] is Number)
            // The next check is by the saved id, without saving again. That shows each
            // checkPrinter queries the printer anew rather than reusing the first result.
            stub.setState(EscPosPrinterStub.State.OUT_OF_PAPER)
            val paperOut = call("checkPrinter", """{"id":"p"}""")
            assertEquals(listOf(true, false, true, false, false, "Connected — out of paper"), summary(paperOut))
            // A printer that does not answer status queries still counts as connected, and the
            // message says that it gives no status.
            stub.setAnswersStatus(false)
            assertEquals("Connected (printer does not report status)", call("checkPrinter", """{"id":"p"}""")["message"])
        }
        // Nothing listens on a port held by an unconnected socket; the printer comes as a map, unsaved.
        Socket().use { held ->
            held.bind(InetSocketAddress("127.0.0.1", 0))
            val port = held.localPort
            val refused = call("checkPrinter", """{"printer":{"name":"Gone","connection":"network","address":"127.0.0.1","port":$port}}""")
            assertEquals(false, refused["reachable"])
            // Only the start of the message, naming host and port, is compared; anything after it
            // is left unchecked.
            assertTrue(refused["message"].toString().startsWith("Connection refused by 127.0.0.1:$port"))
        }
    }

    @Test
    fun virtualPrinterIsAlwaysReady() {
        val r = check(""""connection":"virtual","protocol":"virtual"""")
        assertEquals(listOf(true, true, false, false, false, "Virtual printer is always ready"), summary(r))
    }

    @Test
    fun ippPrinterIsCheckedThroughItsAttributes() {
        IppPrinter().use { printer ->
            val r = check(""""connection":"network","protocol":"ipp","address":"127.0.0.1","port":${printer.port},"ippPath":"/ipp/print"""")
            assertEquals(listOf(true, true), summary(r).take(2))
            assertTrue(r["message"].toString().startsWith("Ready"))
        }
    }

    @Test
    fun bluetoothClassicPrinterIsCheckedOverRfcomm() {
        // Registers a fake Classic printer at BT whose status answer is ready, before the check
        // connects to it.
        TransportCommands.btPrinter(BT, TransportCommands.answers("ready"), System.out)
        val r = check(""""connection":"bt_classic","protocol":"escpos","address":"$BT"""")
        assertEquals(listOf(true, true, false, false, false, "Connected and ready"), summary(r))
    }

    @Test
    fun bluetoothLePrinterIsCheckedOverGatt() {
        TransportCommands.blePrinter(BT, TransportCommands.answers("cover_open"), System.out)
        val r = check(""""connection":"ble","protocol":"escpos","address":"$BT"""")
        // A cover-open answer clears ready and sets only coverOpen among the flags.
        assertEquals(listOf(true, false, false, true, false, "Connected — cover open"), summary(r))
    }

    @Test
    fun usbPrinterIsCheckedOnceAttached() {
        val fields = """"connection":"usb","protocol":"escpos","usbVendorId":1208,"usbProductId":514"""
        // Until usbPrinter registers a device with these vendor and product ids, the check reports
        // the printer as not attached.
        assertEquals("USB printer not attached — check the OTG cable", check(fields)["message"])
        TransportCommands.usbPrinter(1208, 514, TransportCommands.answers("ready"), System.out)
        assertEquals(listOf(true, true, false, false, false, "Connected and ready"), summary(check(fields)))
    }

    @Test
    fun messageNamesCoverOpenBeforeOutOfPaperBeforeError() {
        // DLE EOT 2 bits: 0x04 cover open, 0x20 stopped by paper end, 0x40 error.
        val cases = listOf(
            byteArrayOf(0x1A, 0x76, 0x72) to listOf(true, false, true, true, true, "Connected — cover open"),
            byteArrayOf(0x1A, 0x72, 0x72) to listOf(true, false, true, false, true, "Connected — out of paper"),
            byteArrayOf(0x1A, 0x52, 0x12) to listOf(true, false, false, false, true, "Connected — printer reports an error"),
        )
        // All three cases set error. The first also sets paper out and cover open, and the second
        // paper out only. The messages therefore show the priority: cover open first, then out of
        // paper, then the generic error.
        for ((answers, expected) in cases) {
            // Each case registers the fake at BT anew with its own answers before checking.
            TransportCommands.btPrinter(BT, answers, System.out)
            assertEquals(expected, summary(check(""""connection":"bt_classic","protocol":"escpos","address":"$BT"""")))
        }
    }

    private companion object {
        const val BT = "00:11:22:33:44:55"
    }
}
