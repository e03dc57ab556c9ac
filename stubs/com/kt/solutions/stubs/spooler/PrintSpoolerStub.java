// Stand-in for Android's print spooler: the system side (IPrintServiceClient) that a bound print service talks to.
package com.kt.solutions.stubs.spooler;

import android.content.pm.ParceledListSlice;
import android.graphics.drawable.Icon;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps print jobs (their info and a PDF file as document data) and hands them to the service as
 * the spooler does; records every state the service sets and the printers its discovery session
 * adds and removes.
 */
public final class PrintSpoolerStub extends IPrintServiceClient.Stub {
    private final Map<PrintJobId, PrintJobInfo> jobs = new LinkedHashMap<>();
    private final Map<PrintJobId, File> documents = new HashMap<>();
    private final Map<PrintJobId, List<String>> states = new HashMap<>();
    private final Map<PrintJobId, String> messages = new HashMap<>();
    private final Map<PrinterId, PrinterInfo> printers = new LinkedHashMap<>();
    private final List<PrinterId> removed = new ArrayList<>();
    private int changes;
    private static final String[] STATES = {"", "created", "queued", "started", "blocked", "completed", "failed", "cancelled"};

    /** A new queued job for [printer] whose document is [pdf]; hand it to IPrintService.onPrintJobQueued. */
    public synchronized PrintJobInfo queue(String label, PrinterId printer, File pdf, PrintAttributes attributes,
                                           int copies, int pageCount) {
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(label);
        info.setPrinterId(printer);
        // Jobs start in QUEUED and their recorded history begins there. The platform spooler first
        // holds a job as CREATED while the app is still producing it.
        info.setState(PrintJobInfo.STATE_QUEUED);
        info.setCreationTime(System.currentTimeMillis());
        info.setAttributes(attributes);
        info.setCopies(copies);
        info.setDocumentInfo(new PrintDocumentInfo.Builder(pdf.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pageCount).build());
        jobs.put(info.getId(), info);
        documents.put(info.getId(), pdf);
        states.put(info.getId(), new ArrayList<>(List.of("queued")));
        changes++;
        return new PrintJobInfo(info);
    }

    /** The job as the spooler holds it now (null if unknown). */
    public synchronized PrintJobInfo job(PrintJobId id) {
        PrintJobInfo info = jobs.get(id);
        return info == null ? null : new PrintJobInfo(info);
    }

    public synchronized List<PrintJobInfo> jobs() {
        List<PrintJobInfo> list = new ArrayList<>();
        for (PrintJobInfo info : jobs.values()) list.add(new PrintJobInfo(info));
        return list;
    }

    /** The states the job went through, e.g. [QUEUED, STARTED, COMPLETED]. */
    public synchronized List<String> states(PrintJobId id) {
        return new ArrayList<>(states.getOrDefault(id, List.of()));
    }

    /** The message the service gave with the job's last state (e.g. why it failed), or null. */
    public synchronized String message(PrintJobId id) {
        return messages.get(id);
    }

    /** The printers the discovery session has published and not removed, as last published. */
    public synchronized List<PrinterInfo> printers() {
        return new ArrayList<>(printers.values());
    }

    public synchronized PrinterInfo printer(PrinterId id) {
        return printers.get(id);
    }

    /** Every printer id the session removed, in order. */
    public synchronized List<PrinterId> removed() {
        return new ArrayList<>(removed);
    }

    /** True when every job is completed, failed or cancelled. */
    public synchronized boolean allFinal() {
        for (PrintJobInfo info : jobs.values()) {
            int state = info.getState();
            if (state != PrintJobInfo.STATE_COMPLETED && state != PrintJobInfo.STATE_FAILED && state != PrintJobInfo.STATE_CANCELED) return false;
        }
        return true;
    }

    /**
     * What was recorded, one line each: printers (status, description, media and resolutions with
     * the default marked *, colour and duplex modes), removed printers, and jobs numbered from 1.
     */
    public synchronized String report() {
        StringBuilder text = new StringBuilder();
        for (PrinterInfo printer : printers.values()) {
            int status = printer.getStatus();
            text.append("printer ").append(printer.getId().getLocalId()).append(" \"").append(printer.getName()).append("\" ")
                    .append(status == PrinterInfo.STATUS_IDLE ? "idle" : status == PrinterInfo.STATUS_BUSY ? "busy" : "unavailable")
                    .append(" \"").append(printer.getDescription()).append("\" ");
            PrinterCapabilitiesInfo caps = printer.getCapabilities();
            if (caps != null) {
                PrintAttributes defaults = caps.getDefaults();
                text.append("media");
                for (PrintAttributes.MediaSize size : caps.getMediaSizes()) {
                    text.append(' ').append(size.getId()).append(size.equals(defaults.getMediaSize()) ? "*" : "");
                }
                text.append("; dpi");
                for (PrintAttributes.Resolution resolution : caps.getResolutions()) {
                    text.append(' ').append(resolution.getHorizontalDpi()).append(resolution.equals(defaults.getResolution()) ? "*" : "");
                }
                text.append("; colour ").append(modes(caps.getColorModes(), defaults.getColorMode(), "mono", "colour"))
                        .append("; duplex ").append(modes(caps.getDuplexModes(), defaults.getDuplexMode(), "none", "long", "short"));
            }
            text.append('\n');
        }
        for (PrinterId id : removed) text.append("removed printer ").append(id.getLocalId()).append('\n');
        int number = 0;
        for (PrintJobInfo info : jobs.values()) {
            String message = messages.get(info.getId());
            text.append("job ").append(++number).append(' ').append(info.getLabel()).append(" on ").append(info.getPrinterId().getLocalId())
                    .append(": ").append(String.join(" > ", states.get(info.getId()))).append(message == null ? "" : " (" + message + ")").append('\n');
        }
        return text.toString();
    }

    private static String modes(int modes, int preferred, String... names) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) if ((modes & 1 << i) != 0) list.add(names[i] + (1 << i == preferred ? "*" : ""));
        return list.isEmpty() ? "-" : String.join(",", list);
    }

    /** Counts every call from the service; lets a caller wait until the service is quiet. */
    public synchronized int changes() {
        return changes;
    }

    @Override
    public synchronized List<PrintJobInfo> getPrintJobInfos() {
        // Returns every job, finished ones included. The platform returns only the calling
        // service's jobs that are queued, started or blocked.
        return jobs();
    }

    @Override
    public synchronized PrintJobInfo getPrintJobInfo(PrintJobId id) {
        return job(id);
    }

    @Override
    public synchronized boolean setPrintJobState(PrintJobId id, int state, String error) {
        PrintJobInfo info = jobs.get(id);
        if (info == null) return false;
        info.setState(state);
        info.setStatus(error);
        states.get(id).add(STATES[state]);
        messages.put(id, error);
        changes++;
        return true;
    }

    @Override
    public synchronized boolean setPrintJobTag(PrintJobId id, String tag) {
        PrintJobInfo info = jobs.get(id);
        if (info == null) return false;
        info.setTag(tag);
        return true;
    }

    /** Writes the whole document before returning; the caller closes the descriptor. */
    @Override
    public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
        File document;
        synchronized (this) {
            document = documents.get(id);
        }
        try {
            // The platform spooler instead copies on a background task and closes the descriptor
            // itself.
            FileOutputStream out = new FileOutputStream(fd.getFileDescriptor());
            Files.copy(document.toPath(), out);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the document of " + id.flattenToString(), e);
        }
    }

    @Override
    public synchronized void setProgress(PrintJobId id, float progress) {
        PrintJobInfo info = jobs.get(id);
        if (info != null) info.setProgress(progress);
    }

    @Override
    public synchronized void setStatus(PrintJobId id, CharSequence status) {
        PrintJobInfo info = jobs.get(id);
        if (info != null) info.setStatus(status);
    }

    @Override
    public synchronized void setStatusRes(PrintJobId id, int res, CharSequence appPackageName) {
        PrintJobInfo info = jobs.get(id);
        if (info != null) info.setStatus(res, appPackageName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void onPrintersAdded(ParceledListSlice printers) {
        // Printers are stored without the platform's check that each printer id belongs to the
        // calling service; onPrintersRemoved skips the same check.
        for (PrinterInfo printer : (List<PrinterInfo>) printers.getList()) this.printers.put(printer.getId(), printer);
        changes++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void onPrintersRemoved(ParceledListSlice ids) {
        for (PrinterId id : (List<PrinterId>) ids.getList()) {
            printers.remove(id);
            removed.add(id);
        }
        changes++;
    }

    /**
     * The icon is dropped, whereas the platform spooler caches it for that printer.
     */
    @Override
    public void onCustomPrinterIconLoaded(PrinterId id, Icon icon) {
    }
}
