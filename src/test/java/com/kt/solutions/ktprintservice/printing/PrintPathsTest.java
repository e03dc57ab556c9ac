package com.kt.solutions.ktprintservice.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kt.solutions.stubs.printer.EscPosPrinterStub;
import android.graphics.pdf.PdfDocument;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Attribute;
import unnamed.AttributeGroup;
import unnamed.DuplexMode;
import unnamed.IppMessage;
import unnamed.JobStatus;
import unnamed.JsonKt;
import unnamed.PrintRequest;
import unnamed.PrintResult;
import unnamed.PrintTester;
import unnamed.PrintUtils;
import unnamed.PrinterConfig;
import unnamed.Timeouts;

/** PrintTester's paths as the app and the print service use them: IPP job ends, one job at a time per printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintPathsTest {
    private final PrintTester tester = new PrintTester(RuntimeEnvironment.getApplication());

    @Test
    public void ippJobIsSentAsPwgRasterAndPolledToItsEnd() throws Exception {
        Deque<Integer> states = new ArrayDeque<>();
        List<Integer> operations = new ArrayList<>();
        List<String> documents = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A printer that takes only PWG raster: Print-Job gets job 7, Get-Job-Attributes the next state
        server.createContext("/ipp/print", exchange -> {
            IppMessage request = Timeouts.readMessage(exchange.getRequestBody());
            byte[] document = exchange.getRequestBody().readAllBytes();
            operations.add(request.statusCode);
            if (request.statusCode == 2) documents.add(request.findAttribute("document-format", 1) + " " + new String(document, 0, 4, StandardCharsets.US_ASCII));
            int state = request.statusCode == 2 ? 3 : states.remove();
            byte[] response = new IppMessage(2, 0, 0, request.requestId, List.of(
                    new AttributeGroup(1, List.of(new Attribute(0x47, "attributes-charset", List.of("utf-8")),
                            new Attribute(0x48, "attributes-natural-language", List.of("en")))),
                    new AttributeGroup(2, List.of(new Attribute(0x21, "job-id", List.of(7)), new Attribute(0x23, "job-state", List.of(state)),
                            new Attribute(0x44, "job-state-reasons", List.of(state == 8 ? "document-format-error" : "none")))))).toBytes();
            exchange.sendResponseHeaders(200, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        server.start();
        try {
            PrinterConfig printer = printer("{\"id\":\"office\",\"name\":\"Office\",\"protocol\":\"ipp\",\"address\":\"127.0.0.1\",\"port\":" + server.getAddress().getPort()
                    + ",\"ippCapabilities\":{\"documentFormats\":[\"image/pwg-raster\"],\"resolutionsDpi\":[300]}}");
            PdfDocument document = new PdfDocument();
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(72, 72, 1).create());
            File pdf = PrintUtils.writePdfToCache(RuntimeEnvironment.getApplication(), document, page, "page");
            states.addAll(List.of(5, 9, 8, 7));
            assertEquals(new PrintResult(JobStatus.COMPLETED, "Printed 1 page(s) on Office", 1), print(printer, pdf));
            assertEquals(new PrintResult(JobStatus.FAILED, "The printer aborted the job (document-format-error)", 1), print(printer, pdf));
            assertEquals(JobStatus.CANCELLED, print(printer, pdf).state);
            // Print-Job, then Get-Job-Attributes until the job has ended
            assertEquals(List.of(2, 9, 9, 2, 9, 2, 9), operations);
            assertEquals("document-format=[image/pwg-raster] RaS2", documents.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void jobsForOnePrinterRunOneAfterAnother() throws Exception {
        try (EscPosPrinterStub stub = new EscPosPrinterStub(0)) {
            // The printer answers no status request, so each job waits 500 ms for one while connected.
            stub.setAnswersStatus(false);
            String request = "\u0010\u0004\u0001";
            String address = "\"protocol\":\"escpos\",\"address\":\"127.0.0.1\",\"port\":" + stub.port();
            PrinterConfig desk = printer("{\"id\":\"desk\"," + address + "}");
            PrinterConfig bar = printer("{\"id\":\"bar\"," + address + "}");

            assertTrue(sendTogether(stub, desk, desk).matches("(" + request + "(1111|2222)){2}"));
            assertTrue(sendTogether(stub, desk, bar).matches(request + request + "(11112222|22221111)"));
        }
    }

    /** Sends 1111 to [first] and 2222 to [second] at the same time; what the printer received. */
    private String sendTogether(EscPosPrinterStub stub, PrinterConfig first, PrinterConfig second) throws Exception {
        stub.clearReceived();
        Thread one = new Thread(() -> raw(first, "1111"));
        Thread two = new Thread(() -> raw(second, "2222"));
        one.start();
        two.start();
        one.join();
        two.join();
        for (int i = 0; i < 100 && stub.received().length < 14; i++) Thread.sleep(20);
        return new String(stub.received(), StandardCharsets.US_ASCII);
    }

    private void raw(PrinterConfig printer, String bytes) {
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> tester.runRawTest(printer, bytes.getBytes(StandardCharsets.US_ASCII), done));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private PrintResult print(PrinterConfig printer, File pdf) throws Exception {
        PrintRequest request = new PrintRequest(pdf, printer, 1, false, DuplexMode.NONE, 0, 0, 0, "page");
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> tester.runTest(request, done));
    }

    private static PrinterConfig printer(String json) throws Exception {
        return JsonKt.printerConfigFromJson(new JSONObject(json));
    }
}
