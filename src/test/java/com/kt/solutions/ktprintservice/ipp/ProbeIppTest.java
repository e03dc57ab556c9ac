/*
 * Calls probeIpp through the UI bridge. It runs against an IppPrinter, and against
 * ScriptedPrinter, a local HTTP server that answers each path with a chosen status. The first test
 * also saves the probed printer and checks that CapabilitiesFactory turns the saved capabilities
 * into Android print capabilities. The other tests pin the order of paths probed when none is
 * given, where the walk stops, and the error codes and messages for each failure. call waits for
 * the reply through AppConsole, and assertError reads the last error the UI received.
 */
package com.kt.solutions.ktprintservice.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;

import com.kt.solutions.ktprintservice.AppConsole;
import com.kt.solutions.ktprintservice.IppPrinter;
import com.kt.solutions.ktprintservice.TestUi;
import com.kt.solutions.ktprintservice.service.CapabilitiesFactory;
import com.kt.solutions.ktprintservice.service.KTPrintService;
import com.kt.solutions.stubs.dart.DartUi;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Attribute;
import unnamed.AttributeGroup;
import unnamed.IppMessage;
import unnamed.PrinterConfig;
import unnamed.PrinterStore;
import unnamed.RangeOfInteger;
import unnamed.Resolution;

/** probeIpp as the UI calls it: against ippeveprinter, and the path walk against a scripted HTTP printer. */
@RunWith(RobolectricTestRunner.class)
public class ProbeIppTest {
    private DartUi ui;

    @Before
    public void startApp() {
        // Each test starts a fresh UI, so earlier replies and errors cannot leak into assertions.
        ui = TestUi.start();
    }

    @Test
    public void probeFindsThePrinterAndItsSavedCapabilitiesArePublished() throws Exception {
        try (IppPrinter printer = new IppPrinter()) {
            int port = printer.port;
            // Without a path the probe picks one itself. Here it settles on /ipp/print and reports
            // secure as false.
            Map<?, ?> probe = (Map<?, ?>) call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + port + "}");
            assertEquals("/ipp/print", probe.get("path"));
            assertEquals(port, probe.get("port"));
            assertEquals(false, probe.get("secure"));
            Map<?, ?> caps = (Map<?, ?>) probe.get("capabilities");
            assertEquals(List.of("na_letter_8.5x11in", "na_legal_8.5x14in", "iso_a4_210x297mm", "na_number-10_4.125x9.5in", "iso_dl_110x220mm"),
                    caps.get("mediaSizes"));
            assertEquals("na_letter_8.5x11in", caps.get("defaultMedia"));
            assertTrue(((List<?>) caps.get("documentFormats")).containsAll(List.of("application/pdf", "image/pwg-raster")));
            assertEquals(false, caps.get("colorSupported"));
            assertEquals(List.of(600), caps.get("resolutionsDpi"));
            assertEquals(999, caps.get("maxCopies"));
            assertEquals("Example Printer", caps.get("makeAndModel"));
            assertTrue(((List<?>) caps.get("uriSupported")).contains("ipp://127.0.0.1:" + port + "/ipp/print"));

            // An explicit path the printer does not serve fails with the IPP status name in the
            // message.
            call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + port + ",\"path\":\"/no/printer\"}");
            assertError("ipp_error", "client-error-not-found");

            // The saved printer reuses the probed path and the capabilities map exactly as the
            // probe returned it.
            JSONObject saved = new JSONObject().put("name", "Office").put("connection", "network").put("protocol", "ipp")
                    .put("address", "127.0.0.1").put("port", port).put("ippPath", probe.get("path")).put("ippCapabilities", new JSONObject(caps));
            String id = (String) ((Map<?, ?>) call("savePrinter", new JSONObject().put("printer", saved).toString())).get("id");
            PrinterConfig config = PrinterStore.getInstance(RuntimeEnvironment.getApplication()).findPrinter(id);
            PrinterId printerId = new PrinterId(new ComponentName(RuntimeEnvironment.getApplication(), KTPrintService.class), id);
            // The five probed media become five Android sizes, with letter as the default. There
            // is a single 600 dpi resolution, and only monochrome, because colorSupported was
            // false.
            PrinterCapabilitiesInfo info = CapabilitiesFactory.INSTANCE.build(printerId, config);
            List<PrintAttributes.MediaSize> sizes = info.getMediaSizes();
            assertEquals(5, sizes.size());
            assertTrue(sizes.containsAll(List.of(PrintAttributes.MediaSize.NA_LETTER, PrintAttributes.MediaSize.NA_LEGAL, PrintAttributes.MediaSize.ISO_A4)));
            assertEquals(PrintAttributes.MediaSize.NA_LETTER, info.getDefaults().getMediaSize());
            assertEquals(1, info.getResolutions().size());
            assertEquals(600, info.getResolutions().get(0).getHorizontalDpi());
            assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, info.getColorModes());
        }
    }

    @Test
    public void pathWalkGoesOnPastMissingPathsAndReadsWhatAnswers() throws Exception {
        try (ScriptedPrinter printer = new ScriptedPrinter(Map.of("/ipp", 200))) {
            Map<?, ?> probe = (Map<?, ?>) call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + printer.port() + "}");
            // /ipp/print and /ipp/printer get 404, and the walk moves on. It stops at /ipp, the
            // first path that answers 200, and that path is reported.
            assertEquals(List.of("/ipp/print", "/ipp/printer", "/ipp"), printer.asked);
            assertEquals("/ipp", probe.get("path"));
            Map<?, ?> caps = (Map<?, ?>) probe.get("capabilities");
            assertEquals(true, caps.get("colorSupported"));
            assertEquals(true, caps.get("duplexSupported"));
            // The 118 dots/cm entry becomes 299 dpi, since 118·2.54 = 299.72 is truncated, and it
            // keeps its place before 600. maxCopies is the range's upper bound.
            assertEquals(List.of(299, 600), caps.get("resolutionsDpi"));
            assertEquals(99, caps.get("maxCopies"));
            // The repeated A5 and roll_current drop out, leaving the two distinct sized media in
            // order.
            assertEquals(List.of("iso_a5_148x210mm", "na_index-4x6_4x6in"), caps.get("mediaSizes"));
        }
        try (ScriptedPrinter printer = new ScriptedPrinter(Map.of())) {
            call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + printer.port() + "}");
            // With every path answering 404, all five are tried in this order. The error then
            // reports the HTTP status.
            assertEquals(List.of("/ipp/print", "/ipp/printer", "/ipp", "/printers/ipp", "/"), printer.asked);
            assertError("ipp_error", "Printer returned HTTP 404");
        }
    }

    @Test
    public void pathWalkStopsWhereOtherPathsCannotHelp() throws Exception {
        // 426 and 401 end the walk at the first path, because a different path would meet the same
        // requirement.
        for (int status : new int[] {426, 401}) {
            try (ScriptedPrinter printer = new ScriptedPrinter(Map.of("/ipp/print", status))) {
                call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + printer.port() + "}");
                assertEquals(List.of("/ipp/print"), printer.asked);
                assertError("ipp_error", status == 426 ? "requires a secure connection" : "requires authentication");
            }
        }
        try (ScriptedPrinter printer = new ScriptedPrinter(Map.of())) {
            // A secure probe opens with a TLS hello. The server records "TLS" and answers in plain
            // HTTP, so the handshake fails.
            call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + printer.port() + ",\"secure\":true,\"allowSelfSigned\":true}");
            assertEquals(List.of("TLS"), printer.asked);
            assertError("ipp_error", "Secure connection failed");
            // Once the server is closed, the same port refuses connections, and the error names
            // the host and port.
            printer.close();
            call("probeIpp", "{\"host\":\"127.0.0.1\",\"port\":" + printer.port() + "}");
            assertError("ipp_error", "Cannot reach printer at 127.0.0.1:" + printer.port());
        }
        // A blank host is rejected with bad_argument before any connection is tried.
        call("probeIpp", "{\"host\":\" \"}");
        assertError("bad_argument", "Enter the printer's IP address");
    }

    private Object call(String method, String json) throws Exception {
        ui.call(method, json);
        // Waits for the UI's replies, then requires that nothing is still pending. An error reply
        // leaves the result to be checked with assertError.
        AppConsole.awaitReplies(ui);
        assertEquals(0, ui.pending());
        return ui.lastReply();
    }

    private void assertError(String code, String messagePart) {
        assertEquals(code, ui.lastError().code);
        assertTrue(ui.lastError().getMessage(), ui.lastError().getMessage().contains(messagePart));
    }

    /**
     * An HTTP server answering each POST with the status its path is given (404 otherwise), with a
     * colour duplex printer's attributes on 200. It records the paths asked, and "TLS" for a TLS hello.
     */
    private static final class ScriptedPrinter implements Closeable {
        /**
         * Port 0 takes any free port. Binding to loopback keeps the server local.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * The server thread appends while the test thread reads, so a copy-on-write list is used.
         */
        final List<String> asked = new CopyOnWriteArrayList<>();

        ScriptedPrinter(Map<String, Integer> statuses) throws Exception {
            // Serves one connection at a time until the socket is closed. Closing makes accept
            // throw, and the loop then sees isClosed and ends.
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        answer(socket.getInputStream(), socket.getOutputStream(), statuses);
                    } catch (Exception closed) {
                        // the test closed the server
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return server.getLocalPort();
        }

        private void answer(InputStream in, OutputStream out, Map<String, Integer> statuses) throws Exception {
            int first = in.read();
            // 0x16 is the TLS handshake record type. The next four bytes are the version and a
            // big-endian length, and that many bytes are skipped so the whole hello is read before
            // the reply.
            if (first == 0x16) {
                byte[] record = in.readNBytes(4);
                in.readNBytes(((record[2] & 0xff) << 8) | (record[3] & 0xff));
                asked.add("TLS");
                out.write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String[] head = readHead(first, in).split("\r\n");
            int length = 0;
            for (String line : head) {
                // The length check ignores case. substring(15) skips the 15 characters of
                // "content-length:".
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            }
            // The body is read and discarded so the request is fully consumed before the reply.
            in.readNBytes(length);
            // The request line has the form "POST <path> HTTP/1.1", so the second token is the
            // path.
            String path = head[0].split(" ")[1];
            asked.add(path);
            int status = statuses.getOrDefault(path, 404);
            // Only a 200 carries an IPP body. Other statuses send Content-Length 0 and close the
            // connection.
            byte[] body = status == 200 ? colourDuplexPrinter() : new byte[0];
            out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/ipp\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
        }

        private static String readHead(int first, InputStream in) throws Exception {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The byte already read to check for TLS belongs to the head, so it is written first.
            // Reading then goes byte by byte until the blank line ends the head.
            head.write(first);
            while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) head.write(in.read());
            return head.toString(StandardCharsets.US_ASCII);
        }

        private static byte[] colourDuplexPrinter() throws Exception {
            // Color comes from the color mode list and duplex from two-sided-long-edge.
            // Resolutions list dots/cm before dpi, and the media list holds a roll and a repeat
            // that the probe must drop.
            List<Attribute> printer = List.of(
                    new Attribute(0x44, "print-color-mode-supported", List.of("monochrome", "color")),
                    new Attribute(0x44, "sides-supported", List.of("one-sided", "two-sided-long-edge")),
                    new Attribute(0x32, "printer-resolution-supported", List.of(new Resolution(118, 118, false), new Resolution(600, 600, true))),
                    new Attribute(0x33, "copies-supported", List.of(new RangeOfInteger(1, 99))),
                    new Attribute(0x44, "media-supported", List.of("iso_a5_148x210mm", "roll_current", "iso_a5_148x210mm", "na_index-4x6_4x6in")));
            // A success response with request id 1, an empty operation group and the printer group
            // tagged 4.
            return new IppMessage(2, 0, 0, 1, List.of(new AttributeGroup(1, List.of()), new AttributeGroup(4, printer))).toBytes();
        }

        @Override
        public void close() throws java.io.IOException {
            server.close();
        }
    }
}
