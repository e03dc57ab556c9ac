/*
 * Runs KTPrintService through its IPrintService binder. PrintSpoolerStub is the client that
 * records published printers, job states and messages, and local ESC/POS and IPP printer stubs are
 * the targets. Each test saves printers through PrinterStore, then drives discovery, state
 * tracking, queued jobs, cancellation or unbinding. It checks both the spooler's view and the
 * history rows in the store. Service work is posted to the Robolectric main looper, so each step
 * is followed by idle(). Asynchronous outcomes use await(), which keeps idling until a condition
 * holds or 60 seconds pass.
 */
package com.kt.solutions.ktprintservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import com.kt.solutions.ktprintservice.IppPrinter;
import com.kt.solutions.ktprintservice.MainActivity;
import com.kt.solutions.stubs.dart.DartUi;
import com.kt.solutions.stubs.printer.EscPosPrinterStub;
import com.kt.solutions.stubs.spooler.PrintSpoolerStub;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.JobRecord;
import unnamed.JobStatus;
import unnamed.JsonKt;
import unnamed.PrinterConfig;
import unnamed.PrinterStore;

/** KTPrintService bound as the print framework binds it, with the spooler stand-in as its client. */
@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {
    /**
     * Receives everything the service reports back: published and removed printers, job states and
     * messages.
     */
    private final PrintSpoolerStub spooler = new PrintSpoolerStub();
    /**
     * Every printer stub started by a test, closed in closePrinters even when the test fails.
     */
    private final List<AutoCloseable> printers = new ArrayList<>();
    /**
     * ktService and service are the same object; tests call framework entry points through service
     * and reach the service's own methods through ktService.
     */
    private KTPrintService ktService;
    private IPrintService service;
    /**
     * The same store instance the service reads, so saved printers and job rows are shared with
     * it.
     */
    private PrinterStore store;

    @Before
    public void bind() throws Exception {
        ktService = Robolectric.setupService(KTPrintService.class);
        // Binds the service as the framework does: onBind with the print service action, then the
        // binder's interface.
        service = IPrintService.Stub.asInterface(ktService.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        // From here the service reports to the spooler stub. The idle() below runs what this call
        // posted before any test starts.
        service.setClient(spooler);
        store = PrinterStore.getInstance(ktService);
        idle();
    }

    @After
    public void closePrinters() throws Exception {
        for (AutoCloseable printer : printers) printer.close();
    }

    @Test
    public void discoveryPublishesSavedPrintersAndFollowsTheStore() throws Exception {
        // Office gets IPP capabilities here so its published defaults come from them: Letter and
        // 600 dpi rather than the fallbacks.
        save(printer("receipt", "escpos", 9100), printer("office", "ipp", 631).put("ippCapabilities",
                new JSONObject("{mediaSizes:['na_letter_8.5x11in','iso_a4_210x297mm'],defaultMedia:'na_letter_8.5x11in',resolutionsDpi:[600]}")));
        service.createPrinterDiscoverySession();
        service.startPrinterDiscovery(new ArrayList<>());
        idle();
        PrinterInfo receipt = published("receipt"), office = published("office");
        assertEquals("80 mm receipt · Wi-Fi/LAN 127.0.0.1", receipt.getDescription());
        assertEquals("KT_ROLL_80_297", receipt.getCapabilities().getDefaults().getMediaSize().getId());
        assertEquals("Document · Wi-Fi/LAN 127.0.0.1", office.getDescription());
        assertEquals("NA_LETTER", office.getCapabilities().getDefaults().getMediaSize().getId());
        assertEquals(600, office.getCapabilities().getResolutions().get(0).getHorizontalDpi());

        // Kitchen is added while discovery runs, with no new start, so publishing it depends on
        // the session hearing the store's change.
        save(printer("receipt", "escpos", 9100), printer("office", "ipp", 631), printer("kitchen", "escpos", 9101));
        assertEquals("Kitchen", published("kitchen").getName());
        // Dropping kitchen must remove exactly that printer. Office, now saved without IPP
        // capabilities, stays published.
        save(printer("receipt", "escpos", 9100), printer("office", "ipp", 631));
        assertEquals(List.of(id("kitchen")), spooler.removed());

        // Discovery stopped, the store is not followed: validation drops the deleted printer.
        service.stopPrinterDiscovery();
        idle();
        save(printer("receipt", "escpos", 9100));
        service.validatePrinters(List.of(id("receipt"), id("office")));
        idle();
        // The session lives in PrintService's private mDiscoverySession field, and reflection
        // reads its printer list. Validation should have cut that list to receipt, because office
        // is no longer saved.
        Field field = PrintService.class.getDeclaredField("mDiscoverySession");
        field.setAccessible(true);
        List<PrinterInfo> kept = ((PrinterDiscoverySession) field.get(ktService)).getPrinters();
        assertEquals(1, kept.size());
        assertEquals(id("receipt"), kept.get(0).getId());
    }

    @Test
    public void stateTrackingFollowsTheTransport() throws Exception {
        EscPosPrinterStub printer = escPos();
        save(printer("receipt", "escpos", printer.port()));
        service.createPrinterDiscoverySession();
        service.startPrinterDiscovery(new ArrayList<>());
        service.startPrinterStateTracking(id("receipt"));
        // Waits for tracking to reach the printer first, so the unavailable status below follows a
        // lost connection and not a printer that was never reached.
        await(() -> printer.connections() > 0);
        printer.close();
        trackUntil(PrinterInfo.STATUS_UNAVAILABLE);
        // A new stub on the same port brings the printer back. It joins printers, so it is closed
        // after the test.
        printers.add(new EscPosPrinterStub(printer.port()));
        trackUntil(PrinterInfo.STATUS_IDLE);
    }

    @Test
    public void queuedJobsReachTheirPrintersAndTheHistory() throws Exception {
        EscPosPrinterStub receipt = escPos();
        IppPrinter ipp = new IppPrinter();
        printers.add(ipp);
        save(printer("receipt", "escpos", receipt.port()), printer("office", "ipp", ipp.port));

        // Both jobs are queued before any wait, so they run side by side. The office job has 2
        // pages, and its row message counts them.
        PrintJobInfo toReceipt = print("receipt", 1), toOffice = print("office", 2);
        await(spooler::allFinal);
        assertEquals(List.of("queued", "started", "completed"), spooler.states(toReceipt.getId()));
        assertEquals(List.of("queued", "started", "completed"), spooler.states(toOffice.getId()));
        assertTrue(receipt.summary(), receipt.summary().matches(".*ESC @ init: 1, GS v 0 raster: [1-9].*GS V cut: 1.*"));
        assertEquals(1, ipp.spool.list().length);
        assertRow(toReceipt, JobStatus.COMPLETED, 1, "Printed 1 page(s) on Receipt");
        assertRow(toOffice, JobStatus.COMPLETED, 2, "Printed 2 page(s) on Office");
        // The service's copies under the cache's jobs directory must all be gone once the jobs
        // end.
        assertEquals(0, new File(ktService.getCacheDir(), "jobs").list().length);
    }

    @Test
    public void jobsFailForRemovedAndUnreachablePrinters() throws Exception {
        int closedPort = freePort();
        save(printer("offline", "escpos", closedPort));
        // 'gone' is never saved, so its job fails as removed. 'offline' is saved but refuses
        // connections, and its message must name the address and port.
        PrintJobInfo removed = print("gone", 1), unreachable = print("offline", 1);
        await(spooler::allFinal);
        assertEquals("This printer has been removed from Acme Spooler", spooler.message(removed.getId()));
        assertRow(removed, JobStatus.FAILED, 1, "Printer was removed");
        String message = spooler.message(unreachable.getId());
        assertTrue(message, message.contains("127.0.0.1:" + closedPort));
        assertRow(unreachable, JobStatus.FAILED, 1, message);
    }

    @Test
    public void aJobThatMayHaveBeenSentIsFailedNotResent() throws Exception {
        EscPosPrinterStub printer = escPos();
        save(printer("receipt", "escpos", printer.port()));
        String interrupted = "Interrupted earlier - not resent to avoid a duplicate print. Print again if nothing came out.";
        // Its row was left PRINTING:
        PrintJobInfo rowPrinting = queue("receipt", 1);
        // The row is stored as PRINTING before the service hears of the job.
        store.saveJob(new JobRecord(rowPrinting.getId().toString(), 1, "receipt", "receipt", 1, JobStatus.PRINTING, ""));
        service.onPrintJobQueued(rowPrinting);
        // Android had it started already:
        PrintJobInfo started = queue("receipt", 1);
        spooler.setPrintJobState(started.getId(), PrintJobInfo.STATE_STARTED, null);
        service.onPrintJobQueued(spooler.job(started.getId()));
        await(spooler::allFinal);
        assertEquals(interrupted, spooler.message(rowPrinting.getId()));
        assertEquals(interrupted, spooler.message(started.getId()));
        assertRow(rowPrinting, JobStatus.FAILED, 1, interrupted);
        // No connection at all shows that neither job was sent again.
        assertEquals(0, printer.connections());
    }

    @Test
    public void cancellingARunningJobCancelsItAndRecordsIt() throws Exception {
        EscPosPrinterStub printer = escPos();
        save(printer("receipt", "escpos", printer.port()));
        // Ten pages give a longer job, and the cancel is sent only once the spooler shows it
        // STARTED.
        PrintJobInfo job = print("receipt", 10);
        await(() -> spooler.job(job.getId()).getState() == PrintJobInfo.STATE_STARTED);
        service.requestCancelPrintJob(spooler.job(job.getId()));
        await(spooler::allFinal);
        assertEquals(List.of("queued", "started", "cancelled"), spooler.states(job.getId()));
        assertRow(job, JobStatus.CANCELLED, 10, "Cancelled");
        // The printer received nothing, so the cancel took effect before any bytes went out.
        assertEquals(0, printer.received().length);
    }

    @Test
    public void theConnectedFlagIsWhatTheOverviewReports() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartUi ui = new DartUi(activity.getFlutterEngine().dartExecutor.binaryMessenger, System.out);
        assertEquals(true, serviceEnabled(ui));
        // Clearing the client is the unbinding the overview must report: serviceEnabled turns
        // false after idle().
        service.setClient(null);
        idle();
        assertEquals(false, serviceEnabled(ui));
    }

    private static Object serviceEnabled(DartUi ui) throws Exception {
        // Sends getOverview and waits until no reply is pending, then reads the flag from the last
        // reply.
        ui.call("getOverview", "");
        await(() -> ui.pending() == 0);
        return ((Map<?, ?>) ui.lastReply()).get("serviceEnabled");
    }

    private static JSONObject printer(String id, String protocol, int port) throws Exception {
        // The name is the id with its first letter upper-cased, e.g. receipt becomes Receipt.
        // Expected messages such as 'Printed 1 page(s) on Receipt' depend on this.
        return new JSONObject().put("id", id).put("name", id.substring(0, 1).toUpperCase() + id.substring(1))
                .put("connection", "network").put("protocol", protocol).put("address", "127.0.0.1").put("port", port);
    }

    /** Saves the printers as the app does (the store's listeners hear of it). */
    private void save(JSONObject... printers) {
        List<PrinterConfig> list = new ArrayList<>();
        for (JSONObject json : printers) list.add(JsonKt.printerConfigFromJson(json));
        store.savePrinters(list);
        // notifyChanged is what reaches the store's listeners. idle() then runs what they posted,
        // so the spooler has seen the change when save returns.
        store.notifyChanged();
        idle();
    }

    private static int freePort() throws Exception {
        // The socket is closed on return, so nothing listens on the port and connections to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private EscPosPrinterStub escPos() throws Exception {
        EscPosPrinterStub printer = new EscPosPrinterStub(0);
        // Registered for closing before it is returned, so a failing test still releases its port.
        printers.add(printer);
        return printer;
    }

    private PrinterId id(String localId) {
        // Ids come from the service itself, so they equal the ones it publishes and the spooler
        // stores.
        return ktService.generatePrinterId(localId);
    }

    private PrinterInfo published(String localId) {
        return spooler.printer(id(localId));
    }

    private void trackUntil(int status) throws Exception {
        // Each round moves the main looper's clock 20 s so that delayed status checks fire. It
        // then idles for up to 2 s of real time while the result arrives from another thread. Five
        // rounds are allowed before the assertion.
        for (int i = 0; i < 5 && published("receipt").getStatus() != status; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            long end = System.currentTimeMillis() + 2000;
            while (published("receipt").getStatus() != status && System.currentTimeMillis() < end) idle();
        }
        assertEquals(status, published("receipt").getStatus());
    }

    private PrintJobInfo queue(String printer, int pages) throws Exception {
        // The attributes are the same for every job: A4, 300 dpi, monochrome and no margins. Only
        // the printer and page count vary.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("dpi300", "300 dpi", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        return spooler.queue("doc", id(printer), pdf(pages), attributes, 1, pages);
    }

    private PrintJobInfo print(String printer, int pages) throws Exception {
        PrintJobInfo job = queue(printer, pages);
        // Delivered directly, as the framework would after the spooler queued the job.
        service.onPrintJobQueued(job);
        idle();
        return job;
    }

    private static File pdf(int pages) throws Exception {
        File file = File.createTempFile("job", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Each page gets a filled rectangle, so the receipt raster has black dots to
                    // send, which the 'GS v 0 raster: [1-9]' check needs.
                    content.addRect(50, 50, 300, 400);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    private void assertRow(PrintJobInfo job, JobStatus state, int pages, String message) {
        // Rows are keyed by the string form of the print job id.
        JobRecord row = store.findJob(job.getId().toString());
        assertEquals(state, row.state);
        assertEquals(pages, row.pages);
        assertEquals(message, row.message);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles between checks so work the service posts to the main looper keeps running. The
        // deadline is 60 s of real time, and the assertion after the loop reports a timeout.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) idle();
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock. Delayed work needs
        // idleFor, as trackUntil uses.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
