/*
 * Drives the printer and job-history methods through TestUi.call as the UI would, and reads the
 * replies as decoded maps and lists. It also reaches PrinterStore directly to seed job records
 * without printing. The save and defaultOf helpers build network printers from one JSON template
 * and find the single default in a listPrinters reply. Each test starts its own UI with
 * TestUi.start, but saved printers must outlive a fresh start. The last test calls
 * KtApplication.onCreate by hand to check how startup cleans up interrupted jobs and their spool
 * files.
 */
package com.kt.solutions.ktprintservice.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.kt.solutions.ktprintservice.KtApplication;
import com.kt.solutions.ktprintservice.TestUi;
import com.kt.solutions.stubs.dart.DartUi;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JobRecord;
import unnamed.JobStatus;
import unnamed.JsonKt;
import unnamed.PrinterConfig;
import unnamed.PrinterStore;
import unnamed.StatusException;

/** Printers and history: the method calls through PrintBridge, and the store's rules. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * The first %s is the name and the second is spliced in right after the port, so extra must be
     * empty or begin with a comma, as in ,"isDefault":true.
     */
    private static final String NETWORK = "{\"printer\":{\"name\":\"%s\",\"connection\":\"network\",\"address\":\"127.0.0.1\",\"port\":9100%s}}";

    /**
     * Returns the decoded savePrinter reply, which carries the assigned id, displayAddress and
     * isDefault, as the first test reads them.
     */
    private static Map<?, ?> save(DartUi ui, String name, String extra) throws Exception {
        return (Map<?, ?>) TestUi.call(ui, "savePrinter", String.format(NETWORK, name, extra));
    }

    /**
     * Returns the id of the printer marked isDefault, or null if none is. A second default fails
     * at once, since id is no longer null when it is reached. A missing isDefault key would fail
     * on unboxing the null Boolean.
     */
    private static String defaultOf(List<?> printers) {
        String id = null;
        for (Object p : printers) {
            if ((Boolean) ((Map<?, ?>) p).get("isDefault")) {
                assertEquals("one default only", null, id);
                id = (String) ((Map<?, ?>) p).get("id");
            }
        }
        return id;
    }

    @Test
    public void savePrinterGivesIdsAndKeepsOneDefault() throws Exception {
        DartUi ui = TestUi.start();
        // The first printer saved becomes default by itself and the second does not. The third
        // takes the default because it asks for it.
        Map<?, ?> first = save(ui, "Front", "");
        Map<?, ?> second = save(ui, "Back", "");
        Map<?, ?> third = save(ui, "Kitchen", ",\"isDefault\":true");

        assertFalse(((String) first.get("id")).isEmpty());
        // displayAddress is the template's address and port joined by a colon.
        assertEquals("127.0.0.1:9100", first.get("displayAddress"));
        assertEquals(true, first.get("isDefault"));
        assertEquals(false, second.get("isDefault"));
        List<?> printers = (List<?>) TestUi.call(ui, "listPrinters", "");
        assertEquals(3, printers.size());
        // The explicit isDefault on the third save moves the default away from the first printer,
        // leaving exactly one.
        assertEquals(third.get("id"), defaultOf(printers));
        assertEquals(third.get("id"), ((Map<?, ?>) TestUi.call(ui, "getOverview", "")).get("defaultPrinterId"));
        // Saving is expected to have pushed a store changed event among the events the UI
        // collected.
        assertTrue(ui.events().contains(Map.of("source", "store", "kind", "changed")));
    }

    @Test
    public void deleteAndSetDefaultMoveTheDefault() throws Exception {
        DartUi ui = TestUi.start();
        Object front = save(ui, "Front", "").get("id");
        Object back = save(ui, "Back", "").get("id");

        TestUi.call(ui, "deletePrinter", "{\"id\":\"" + front + "\"}");
        // Deleting the default printer hands the default to the only printer left.
        assertEquals(back, defaultOf((List<?>) TestUi.call(ui, "listPrinters", "")));
        Object kitchen = save(ui, "Kitchen", "").get("id");
        TestUi.call(ui, "setDefaultPrinter", "{\"id\":\"" + kitchen + "\"}");
        // An unknown id must not throw, since the test would fail, and it leaves the default where
        // it was, as the next assertion checks.
        TestUi.call(ui, "setDefaultPrinter", "{\"id\":\"no-such-printer\"}");
        assertEquals(kitchen, defaultOf((List<?>) TestUi.call(ui, "listPrinters", "")));
    }

    @Test
    public void invalidPrintersAndUnknownMethodsAreBadArguments() throws Exception {
        DartUi ui = TestUi.start();
        // Each call must fail with a StatusException coded bad_argument. The calls are a blank
        // name, a Bluetooth printer with an empty address, a network printer with an empty
        // address, and a method the bridge does not know.
        for (String[] call : new String[][]{
                {"savePrinter", "{\"printer\":{\"name\":\" \",\"connection\":\"network\",\"address\":\"h\"}}"},
                {"savePrinter", "{\"printer\":{\"name\":\"BT\",\"connection\":\"bt_classic\",\"address\":\"\"}}"},
                {"savePrinter", "{\"printer\":{\"name\":\"LAN\",\"connection\":\"network\",\"address\":\"\"}}"},
                {"noSuchMethod", ""}}) {
            try {
                TestUi.call(ui, call[0], call[1]);
                // Reached only when the call did not throw; the arguments are given as the failure
                // message.
                fail(call[1]);
            } catch (StatusException e) {
                assertEquals("bad_argument", e.code);
            }
        }
        // None of the rejected printers may have been stored.
        assertEquals(List.of(), TestUi.call(ui, "listPrinters", ""));
    }

    @Test
    public void printersSurviveARestart() throws Exception {
        // Saves through one started UI and lists through a second TestUi.start, so the printer
        // must outlive a fresh start.
        Object id = save(TestUi.start(), "Front", "").get("id");
        List<?> printers = (List<?>) TestUi.call(TestUi.start(), "listPrinters", "");
        assertEquals(id, ((Map<?, ?>) printers.get(0)).get("id"));
    }

    @Test
    public void aPrinterWithIppCapabilitiesReadsBackAsItWasWritten() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"p\",\"name\":\"Office\",\"connection\":\"network\",\"protocol\":\"ipp\","
                + "\"address\":\"10.0.0.5\",\"port\":631,\"dither\":\"ordered\",\"cutMode\":\"full\",\"darknessMode\":\"dc2\","
                + "\"ippCapabilities\":{\"mediaSizes\":[\"iso_a4_210x297mm\"],\"defaultMedia\":\"iso_a4_210x297mm\","
                + "\"documentFormats\":[\"application/pdf\"],\"colorSupported\":true,\"duplexSupported\":false,"
                + "\"resolutionsDpi\":[300,600],\"mediaSources\":[],\"maxCopies\":99,\"pageRangesSupported\":true,"
                + "\"makeAndModel\":null,\"uriSupported\":[\"ipp://10.0.0.5/ipp/print\"]}}");
        PrinterConfig config = JsonKt.printerConfigFromJson(json);

        // Parsing, writing back with toJson and parsing again must give an equal config, nested
        // IPP capabilities included.
        assertEquals(config, JsonKt.printerConfigFromJson(config.toJson()));
        // resolutionsDpi keeps its order, so index 1 is the 600 from the JSON.
        assertEquals(600, config.ippCapabilities.resolutionsDpi.get(1));
    }

    @Test
    public void listJobsShowsTheHistoryAndClearJobsEmptiesIt() throws Exception {
        DartUi ui = TestUi.start();
        PrinterStore store = PrinterStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveJob(new JobRecord("a", 1L, "p", "Front", 2, JobStatus.COMPLETED, "done"));
        store.saveJob(new JobRecord("b", 2L, "p", "Front", 1, JobStatus.CANCELLED, "Cancelled"));

        // The job saved last, with the larger timestamp, must come first, and JobStatus values
        // must appear as lowercase state strings.
        List<?> jobs = (List<?>) TestUi.call(ui, "listJobs", "");
        assertEquals(Map.of("id", "b", "timestamp", 2L, "printerId", "p", "printerName", "Front", "pages", 1,
                "state", "cancelled", "message", "Cancelled"), jobs.get(0));
        assertEquals("completed", ((Map<?, ?>) jobs.get(1)).get("state"));
        TestUi.call(ui, "clearJobs", "");
        assertEquals(List.of(), TestUi.call(ui, "listJobs", ""));
    }

    @Test
    public void codePagesListEachPageWithItsLabel() throws Exception {
        List<?> pages = (List<?>) TestUi.call(TestUi.start(), "codePages", "");
        assertEquals(Map.of("id", "CP437", "label", "PC437 (USA, Standard Europe)"), pages.get(0));
    }

    @Test
    public void appStartFailsJobsLeftPrintingAndDeletesSpoolFiles() throws Exception {
        // Robolectric has already run onCreate once on this application; calling it again runs
        // startup over the records and file seeded below.
        KtApplication app = (KtApplication) RuntimeEnvironment.getApplication();
        PrinterStore store = PrinterStore.getInstance(app);
        store.saveJob(new JobRecord("done", 1L, "p", "Front", 1, JobStatus.COMPLETED, "ok"));
        store.saveJob(new JobRecord("cut", 2L, "p", "Front", 3, JobStatus.PRINTING, ""));
        // The spool file is named by the job id under the cache's jobs folder, and onCreate must
        // delete it.
        File spool = new File(new File(app.getCacheDir(), "jobs"), "cut.pdf");
        spool.getParentFile().mkdirs();
        assertTrue(spool.createNewFile());

        app.onCreate();

        JobRecord cut = store.findJob("cut");
        // A job left PRINTING becomes FAILED with its page count kept, while a COMPLETED job is
        // left as it was.
        assertEquals(JobStatus.FAILED, cut.state);
        assertEquals(3, cut.pages);
        assertEquals(JobStatus.COMPLETED, store.findJob("done").state);
        assertFalse(spool.exists());
    }
}
