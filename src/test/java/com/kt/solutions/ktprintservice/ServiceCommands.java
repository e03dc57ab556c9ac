package com.kt.solutions.ktprintservice;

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

import com.kt.solutions.ktprintservice.service.KTPrintService;
import com.kt.solutions.stubs.spooler.PrintSpoolerStub;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The "service" console commands: drive KTPrintService as Android's print framework does, with the
 * spooler stand-in on the other side.
 * <pre>
 *   service bind | unbind               binds the service and hands it the spooler / lets it go
 *   service discover start | stop       starts or stops discovery (the first opens a discovery session)
 *   service validate ID...              validates printer ids; prints the printers the session then holds
 *   service track ID | untrack ID       starts or stops state tracking of a printer
 *   service print ID FILE               queues job N (1, 2, ...) for printer ID with the PDF FILE
 *   service cancel N | requeue N        asks the service to cancel job N / hands it job N again
 *   service wait [MS]                   waits (real time, at most MS) until all jobs are final and the service is quiet
 *   service show                        what the spooler recorded: printers and jobs
 * </pre>
 */
final class ServiceCommands implements AppConsole.Command {
    private PrintSpoolerStub spooler;
    private ServiceController<KTPrintService> controller;
    private IPrintService service;
    private boolean session;

    @Override
    public void run(String arguments, PrintStream out) throws Exception {
        String[] args = arguments.trim().split("\\s+");
        switch (args[0]) {
            case "bind":
                if (spooler == null) spooler = new PrintSpoolerStub();
                controller = Robolectric.buildService(KTPrintService.class).create();
                service = IPrintService.Stub.asInterface(controller.get().onBind(new Intent(PrintService.SERVICE_INTERFACE)));
                service.setClient(spooler);
                session = false;
                break;
            case "unbind":
                service.setClient(null);
                AppConsole.idle();
                controller.destroy();
                break;
            case "discover":
                if (!session) service.createPrinterDiscoverySession();
                session = true;
                if (args[1].equals("stop")) {
                    service.stopPrinterDiscovery();
                } else {
                    List<PrinterId> known = new ArrayList<>();
                    for (PrinterInfo printer : spooler.printers()) known.add(printer.getId());
                    service.startPrinterDiscovery(known);
                }
                break;
            case "validate":
                List<PrinterId> ids = new ArrayList<>();
                for (int i = 1; i < args.length; i++) ids.add(printerId(args[i]));
                service.validatePrinters(ids);
                AppConsole.idle();
                // The session does not send answers it has sent already: its own list shows them.
                Field field = PrintService.class.getDeclaredField("mDiscoverySession");
                field.setAccessible(true);
                StringBuilder listed = new StringBuilder("session printers:");
                for (PrinterInfo printer : ((PrinterDiscoverySession) field.get(controller.get())).getPrinters()) {
                    listed.append(' ').append(printer.getId().getLocalId());
                }
                out.println(listed);
                break;
            case "track":
                service.startPrinterStateTracking(printerId(args[1]));
                break;
            case "untrack":
                service.stopPrinterStateTracking(printerId(args[1]));
                break;
            case "print":
                PrintJobInfo job = queue(args);
                out.println("job " + spooler.jobs().size() + ": " + job.getDocumentInfo().getPageCount() + " page(s), "
                        + job.getAttributes().getMediaSize().getId() + ", " + job.getAttributes().getResolution().getHorizontalDpi() + " dpi");
                service.onPrintJobQueued(job);
                break;
            case "cancel":
                service.requestCancelPrintJob(spooler.jobs().get(Integer.parseInt(args[1]) - 1));
                break;
            case "requeue":
                service.onPrintJobQueued(spooler.jobs().get(Integer.parseInt(args[1]) - 1));
                break;
            case "wait":
                settle(args.length > 1 ? Long.parseLong(args[1]) : 60_000);
                break;
            case "show":
                out.print(spooler.report());
                break;
            default:
                out.println("unknown service command: " + args[0]);
        }
    }

    private PrinterId printerId(String localId) {
        return controller.get().generatePrinterId(localId);
    }

    /** A job for printer ID with the PDF FILE, with the printer's default attributes as the print dialog sets them. */
    private PrintJobInfo queue(String[] args) throws Exception {
        PrinterId printer = printerId(args[1]);
        File pdf = new File(args[2]);
        int pages;
        try (PDDocument document = PDDocument.load(pdf)) {
            pages = document.getNumberOfPages();
        }
        PrinterInfo published = spooler.printer(printer);
        PrintAttributes attributes = published != null ? published.getCapabilities().getDefaults() : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("dpi300", "300 dpi", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        return spooler.queue(pdf.getName(), printer, pdf, attributes, 1, pages);
    }

    /** Runs the main looper until every job is final and the service has made no call for 300 ms. */
    private void settle(long maxMillis) throws InterruptedException {
        long now = System.currentTimeMillis(), deadline = now + maxMillis, quietSince = now;
        int seen = -1;
        while ((now = System.currentTimeMillis()) < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (spooler.changes() != seen) {
                seen = spooler.changes();
                quietSince = now;
            } else if (now - quietSince >= 300 && spooler.allFinal()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
