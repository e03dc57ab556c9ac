package com.kt.solutions.ktprintservice.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.kt.solutions.ktprintservice.IppPrinter;
import com.kt.solutions.ktprintservice.EscPosCommands;
import com.kt.solutions.ktprintservice.TestUi;
import com.kt.solutions.ktprintservice.TransportCommands;
import com.kt.solutions.stubs.dart.DartUi;
import com.kt.solutions.stubs.printer.EscPosPrinterStub;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.StatusException;

/** testPrint as the UI calls it, on each kind of printer; the history row follows the result. */
@RunWith(RobolectricTestRunner.class)
public class TestPrintTest {
    private DartUi ui;

    @Before
    public void startApp() {
        ui = TestUi.start();
    }

    @Test
    public void receiptPrinterGetsRasterFeedAndCut() throws Exception {
        try (EscPosPrinterStub printer = new EscPosPrinterStub(0)) {
            String target = "{\"name\":\"Desk\",\"protocol\":\"escpos\",\"address\":\"127.0.0.1\",\"port\":" + printer.port() + "}";
            assertEquals("completed", testPrint(target, "receipt").get("state"));
            awaitCut(printer);
            String summary = printer.summary();
            assertTrue(summary, summary.contains("ESC @ init: 1, GS v 0 raster: "));
            assertTrue(summary, summary.contains("GS V cut: 1, ESC d feed: 1"));
            assertTrue(EscPosCommands.blackDots(printer.received()) > 2000);
            assertEquals("completed", lastJob().get("state"));

            printer.clearReceived();
            assertEquals("completed", testPrint(target, "textqr").get("state"));
            awaitCut(printer);
            String bytes = new String(printer.received(), StandardCharsets.ISO_8859_1);
            assertTrue(bytes.contains("\u001d(k\u0017\u00001P0https://acme.example\u001d(k\u0003\u00001Q0"));
        }
    }

    @Test
    public void usbPrinterTakesTheWholeReceipt() throws Exception {
        TransportCommands.usbPrinter(1208, 514, TransportCommands.answers("ready"), System.out);
        String usb = "{\"name\":\"USB\",\"connection\":\"usb\",\"protocol\":\"escpos\",\"usbVendorId\":1208,\"usbProductId\":514}";
        assertEquals("completed", testPrint(usb, "receipt").get("state"));
        byte[] received = TransportCommands.PRINTERS.get("usb").take();
        String summary = EscPosPrinterStub.summary(received);
        assertTrue(summary, summary.contains("GS V cut: 1, ESC d feed: 1"));
        assertTrue(EscPosCommands.blackDots(received) > 2000);
    }

    @Test
    public void ippPrinterKeepsTheDocumentAndTheJobEnds() throws Exception {
        try (IppPrinter ipp = new IppPrinter()) {
            Map<?, ?> reply = testPrint("{\"name\":\"Office\",\"protocol\":\"ipp\",\"address\":\"127.0.0.1\",\"port\":" + ipp.port + "}", "page_a4");
            assertEquals("Printed 1 page(s) on Office", reply.get("message"));
            assertEquals("completed", lastJob().get("state"));
            File[] kept = ipp.spool.listFiles((dir, name) -> name.endsWith(".pdf"));
            assertEquals(1, kept.length);
            assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }

    @Test
    public void virtualPrinterReportsPagesAndSize() throws Exception {
        Map<?, ?> reply = testPrint("{\"name\":\"Virtual\",\"connection\":\"virtual\",\"protocol\":\"virtual\"}", "photo_4x6");
        assertEquals("Virtual printer received 1 page(s) (first page 101×152 mm) — nothing was printed", reply.get("message"));
        assertEquals("completed", lastJob().get("state"));
    }

    @Test
    public void failedTestPrintsAreErrorsAndFailedRows() throws Exception {
        int port = freePort();
        String document = "{\"name\":\"Office\",\"protocol\":\"ipp\",\"address\":\"127.0.0.1\",\"port\":" + port + "}";
        assertEquals("print_failed", testPrintError(document, "text").code);
        assertEquals("bad_argument", testPrintError(document, "bogus").code);
        StatusException refused = testPrintError("{\"name\":\"Gone\",\"protocol\":\"escpos\",\"address\":\"127.0.0.1\",\"port\":" + port + "}", "receipt");
        assertEquals("print_failed", refused.code);
        assertEquals("Connection refused by 127.0.0.1:" + port + " — check the IP and port", refused.getMessage());
        List<?> jobs = (List<?>) call("listJobs", "");
        assertEquals(3, jobs.size());
        for (Object job : jobs) assertEquals("failed", ((Map<?, ?>) job).get("state"));
        assertEquals("Test: " + refused.getMessage(), ((Map<?, ?>) jobs.get(0)).get("message"));
    }

    private Map<?, ?> testPrint(String printer, String kind) throws Exception {
        return (Map<?, ?>) call("testPrint", "{\"printer\":" + printer + ",\"kind\":\"" + kind + "\"}");
    }

    private StatusException testPrintError(String printer, String kind) {
        return assertThrows(StatusException.class, () -> testPrint(printer, kind));
    }

    private Object call(String method, String arguments) throws Exception {
        return TestUi.call(ui, method, arguments);
    }

    private Map<?, ?> lastJob() throws Exception {
        return (Map<?, ?>) ((List<?>) call("listJobs", "")).get(0);
    }

    /** The stand-in reads on its own thread: waits until the job's last command, the cut, has arrived. */
    private static void awaitCut(EscPosPrinterStub printer) throws InterruptedException {
        for (int i = 0; i < 100 && !new String(printer.received(), StandardCharsets.ISO_8859_1).endsWith("\u001dV\u0001"); i++) Thread.sleep(50);
    }

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }
}
