/*
 * Static helpers for a printing app. They convert a bitmap to one gray byte per pixel, write a
 * finished PDF page to the cache directory, and read and write little-endian integers. They
 * deflate bytes and inflate an exact-size block, parse print jobs, version strings and string
 * lists, and build a receipt as printer command bytes through ReceiptBuilder. The instance methods
 * and several static methods do compare-and-set work on queue, segment and continuation state. The
 * remaining methods draw a scaled printer icon, forward exceptions to a context's handler and
 * register Flutter plugins by reflection.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances only carry the compare-and-set and link helpers further down; subclasses supply
 * getState and withName, while every other member is static and needs no instance.
 */
public abstract class PrintUtils {
    /**
     * These markers are compared by reference, not by name; findOrCreateSegment returns CLOSED as
     * soon as a node's next slot holds this exact object.
     */
    public static final SentinelState CLOSED = new SentinelState("CLOSED", 3);

    public static final SentinelState REMOVED_TASK = new SentinelState("REMOVED_TASK", 3);

    public static final SentinelState CLOSED_EMPTY = new SentinelState("CLOSED_EMPTY", 3);

    public static final SentinelState NULL_VALUE = new SentinelState("NULL", 3);

    public static final OperationMode MODE_TWO = new OperationMode(2);

    public static final OperationMode MODE_ZERO = new OperationMode(0);

    public static final OperationMode MODE_ONE = new OperationMode(1);

    public static final ClassNameAccessibilityAction LIST_VIEW_CLASS = new ClassNameAccessibilityAction("android.widget.ListView");

    public static final ClassNameAccessibilityAction RADIO_GROUP_CLASS = new ClassNameAccessibilityAction("android.widget.RadioGroup");

    public static final ClassNameAccessibilityAction MENU_ITEM_CLASS = new ClassNameAccessibilityAction("android.view.MenuItem");

    public static final PrinterChannelHandler DEFAULT_KEY = new PrinterChannelHandler(13);

    /**
     * Pairs with wrapThrowable: a FailedResult has its stored exception rethrown through
     * sneakyThrow, so checked exceptions escape undeclared, and any other value returns with no
     * effect.
     */
    public static final void unwrapThrowable(Object value) {
        if (value instanceof FailedResult)
            throw sneakyThrow(((FailedResult) value).exception);
    }

    /**
     * Returns width × height bytes in row-major order, reading one row at a time into a reused int
     * buffer instead of copying every pixel at once; alpha is ignored.
     */
    public static byte[] toGrayscaleBytes(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        byte[] gray = new byte[width * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                // ITU-R BT.601 luma from the red, green and blue channels
                int luma = (((pixel >> 16 & 0xFF) * 299) + ((pixel >> 8 & 0xFF) * 587) + ((pixel & 0xFF) * 114)) / 1000;
                gray[offset + x] = (byte) luma;
            }
        }
        return gray;
    }

    /**
     * The given page is finished first and the document is always closed in the finally block, so
     * the caller must not touch either afterwards; the nanoTime suffix keeps repeated names from
     * overwriting each other.
     */
    public static File writePdfToCache(Context context, PdfDocument document, PdfDocument.Page page, String name) throws IOException {
        document.finishPage(page);
        File file = new File(context.getCacheDir(), name + "-" + System.nanoTime() + ".pdf");
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                document.writeTo(stream);
            } catch (Throwable e) {
                StreamUtils.closeFinally(stream, e);
                throw e;
            }
            stream.close();
        } finally {
            document.close();
        }
        return file;
    }

    /**
     * Emits the low byteCount bytes, least significant first: 0x1234 with 2 bytes gives 0x34 then
     * 0x12; above 8 bytes the shift distance wraps mod 64, so byte 8 repeats byte 0.
     */
    public static void writeLittleEndian(ByteArrayOutputStream stream, long value, int byteCount) throws IOException {
        byte[] bytes = new byte[byteCount];
        for (int i = 0; i < byteCount; i++)
            bytes[i] = (byte) (int) (value >> i * 8 & 0xFFL);
        stream.write(bytes);
    }

    /**
     * Only the low 16 bits of value are written; 70000 becomes 0x70, 0x11.
     */
    public static void writeShortLittleEndian(ByteArrayOutputStream stream, int value) throws IOException {
        writeLittleEndian(stream, value, 2);
    }

    public static TaskHandle createDefaultTask() {
        TaskHandle task = new TaskHandle(true);
        task.initParent(null);
        return task;
    }

    /**
     * A missing key or a non-array value yields the shared EmptyLists.INSTANCE rather than null,
     * so callers always get a list.
     */
    public static final List getStringList(JSONObject object, String key) throws JSONException {
        JSONArray array = object.optJSONArray(key);
        ArrayList<String> list;
        if (array != null) {
            int length = array.length();
            list = new ArrayList<>(length);
            for (int i = 0; i < length; i++)
                list.add(array.getString(i));
        } else {
            list = null;
        }
        return (list == null) ? EmptyLists.INSTANCE : list;
    }

    /**
     * Level 1 favors speed over ratio; closing the stream in try-with-resources writes the final
     * deflate block before toByteArray reads the buffer.
     */
    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(1);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflaterStream = new DeflaterOutputStream(output, deflater)) {
            deflaterStream.write(data);
        } finally {
            // A Deflater passed in by the caller is not ended by DeflaterOutputStream, so it is
            // ended here to free its native memory even when writing fails.
            deflater.end();
        }
        return output.toByteArray();
    }

    public static final FailedResult wrapThrowable(Throwable throwable) {
        return new FailedResult(throwable);
    }

    /**
     * Children are deleted before their directory, and every child is attempted even after one
     * fails; the result is true only if everything went, and a directory that cannot be listed
     * returns false untouched.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null)
                return false;
            boolean deleted = true;
            for (File child : children) {
                if (!deleteRecursively(child) || !deleted)
                    deleted = false;
            }
            return file.delete() && deleted;
        }
        return file.delete();
    }

    /**
     * Drawing coordinates are design units mapped by scalePoint with scale 0.7740741 from a
     * top-left corner placed so the icon centers on (centerX, centerY); design point (31, 38)
     * lands at left + 24.0, top + 29.41.
     */
    public static void drawPrinterIcon(Canvas canvas, float centerX, float centerY, boolean monochrome) {
        float left = centerX - 18.577778F;
        float top = centerY - 20.125927F;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5.0314817F);
        paint.setColor(monochrome ? Color.BLACK : Color.WHITE);
        // Each moveTo starts a separate subpath, so the four strokes are drawn by one drawPath
        // call with the same thick white or black paint.
        Path path = new Path();
        float x = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 38.0F).x).floatValue();
        float y = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 38.0F).y).floatValue();
        path.moveTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 62.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 62.0F).y).floatValue();
        path.lineTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 43.0F, 38.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 43.0F, 38.0F).y).floatValue();
        path.moveTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 50.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 50.0F).y).floatValue();
        path.lineTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 44.0F, 62.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 44.0F, 62.0F).y).floatValue();
        path.lineTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 48.0F, 38.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 48.0F, 38.0F).y).floatValue();
        path.moveTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 76.0F, 38.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 76.0F, 38.0F).y).floatValue();
        path.lineTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 62.0F, 38.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 62.0F, 38.0F).y).floatValue();
        path.moveTo(x, y);
        x = ((Number) scalePoint(left, 0.7740741F, top, 62.0F, 62.0F).x).floatValue();
        y = ((Number) scalePoint(left, 0.7740741F, top, 62.0F, 62.0F).y).floatValue();
        path.lineTo(x, y);
        canvas.drawPath(path, paint);
        // The underline stroke is drawn separately with a thinner width and an accent color, or
        // dark gray in monochrome mode.
        paint.setStrokeWidth(3.0962963F);
        paint.setColor(monochrome ? Color.DKGRAY : Color.parseColor("#19C3B2"));
        float startX = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 71.0F).x).floatValue();
        float startY = ((Number) scalePoint(left, 0.7740741F, top, 31.0F, 71.0F).y).floatValue();
        float endX = ((Number) scalePoint(left, 0.7740741F, top, 76.0F, 71.0F).x).floatValue();
        float endY = ((Number) scalePoint(left, 0.7740741F, top, 76.0F, 71.0F).y).floatValue();
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    /**
     * Result is offset + coordinate × scale on each axis, boxed as Float, which is why callers
     * cast through Number; offset 10, scale 0.5 and x 40 give 30.
     */
    public static final FloatPoint scalePoint(float offsetX, float scale, float offsetY, float x, float y) {
        return new FloatPoint(Float.valueOf(offsetX + x * scale), Float.valueOf(offsetY + y * scale));
    }

    /**
     * Builds a fixed sample receipt and returns the raw command bytes, or null on the unsatisfied
     * character-count check; column count follows paper width, so 58 mm or less gives 32 columns
     * and 80 mm gives 48.
     */
    public static byte[] renderReceipt(PrinterConfig config, boolean withQrCode) throws IOException {
        int paperWidth = config.paperWidthMm;
        int columns;
        if (paperWidth <= 58) {
            columns = 32;
        } else {
            columns = 48;
        }
        CodePage codePage = PrinterChannelHandler.lookupCharset(config.codePage);
        ReceiptBuilder builder = new ReceiptBuilder(codePage);
        // The builder's own buffer is used directly, so raw bytes written here and builder
        // commands land in the stream in call order.
        ByteArrayOutputStream output = (ByteArrayOutputStream) builder.buffer;
        builder.initialize();
        // The darkness command follows initialize and precedes any text in the stream.
        output.write(StreamUtils.encodeDarkness(config.darknessMode, config.darknessLevel));
        Alignment center = Alignment.CENTER;
        builder.setAlignment(center);
        builder.setBold(true);
        builder.setTextSize(2, 2);
        builder.writeLine("ACME LABS");
        builder.setTextSize(1, 1);
        builder.setBold(false);
        builder.writeLine("Acme Demo App");
        builder.writeLine("acme.example");
        Alignment left = Alignment.LEFT;
        builder.setAlignment(left);
        builder.writeLine(StringUtils.repeat(String.valueOf('-'), columns));
        String printerName = config.printerName;
        // The "Printer : " label is 10 characters, so the name is cut to the remaining width: with
        // 32 columns a 30-character name keeps its first 22.
        int nameWidth = columns - 10;
        if (nameWidth >= 0) {
            int length = printerName.length();
            builder.writeLine("Printer : ".concat(printerName.substring(0, nameWidth > length ? length : nameWidth)));
            builder.writeLine("Paper   : " + paperWidth + " mm  (" + columns + " columns)");
            builder.writeLine(StringUtils.repeat(String.valueOf('-'), columns));
            builder.setBold(true);
            builder.writeLine("Bold text");
            builder.setBold(false);
            // ESC - n: underline on / off
            builder.writeCommand(27, 45, 1);
            builder.writeLine("Underlined text");
            builder.writeCommand(27, 45, 0);
            builder.setTextSize(2, 1);
            builder.writeLine("Wide text");
            builder.setTextSize(1, 2);
            builder.writeLine("Tall text");
            builder.setTextSize(1, 1);
            builder.setAlignment(center);
            builder.writeLine("Centered");
            builder.setAlignment(Alignment.RIGHT);
            builder.writeLine("Right aligned");
            builder.setAlignment(left);
            builder.writeLine(StringUtils.repeat(String.valueOf('-'), columns));
            builder.writeItemLine("Item A", "10.00", columns);
            builder.writeItemLine("Item B", "25.50", columns);
            builder.writeLine(StringUtils.repeat(String.valueOf('='), columns));
            builder.setBold(true);
            builder.writeItemLine("TOTAL", "35.50", columns);
            builder.setBold(false);
            // QR size is 5 on narrow paper and 7 otherwise; any failure inside printQr is
            // swallowed, so the bytes built so far stay in the buffer.
            if (withQrCode) {
                builder.setAlignment(center);
                builder.feed(1);
                ReceiptBuilder.setQrSize(builder, paperWidth <= 58 ? 5 : 7);
                builder.feed(1);
                builder.writeLine("https://acme.example");
                try {
                    ReceiptBuilder.printQr(builder);
                } catch (Throwable ignored) {
                    // the QR code is optional; the receipt is printed without it
                }
            }
            builder.setAlignment(left);
            builder.writeLine("Characters: \u00e4\u00f6\u00fc \u00df \u00e9 \u00f1 \u20ac \u00a3 \u00a5");
            builder.writeLine("");
            builder.feed(config.feedLines);
            // Ordinal 0 leaves the paper uncut, 1 and 2 both cut and differ only in the flag
            // passed to cutPaper, and any other ordinal throws.
            int ordinal = config.cutMode.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new UnmatchedCaseException();
                    }
                    ReceiptBuilder.cutPaper(builder, true);
                } else {
                    ReceiptBuilder.cutPaper(builder, false);
                }
            }
            return output.toByteArray();
        }
        ErrorReporter.logCountError("Requested character count ", nameWidth, " is less than zero.");
        return null;
    }

    /**
     * Succeeds only while the state slot is still null, so a state can be installed at most once.
     */
    public boolean compareAndSetState(SyncQueue queue, State state) { return SyncQueue.stateUpdater.compareAndSet(queue, null, state); }

    public boolean compareAndSetValue(SyncQueue queue, Object expected, Object update) { return SyncQueue.valueUpdater.compareAndSet(queue, expected, update); }

    public boolean compareAndSetNext(SyncQueue queue, Node expected, Node update) { return SyncQueue.waitersUpdater.compareAndSet(queue, expected, update); }

    /**
     * These two are plain field writes with no atomic ordering of their own, unlike the three
     * compare-and-set helpers above.
     */
    public void linkNodes(Node node, Node next) { node.next = next; }

    public void setWaiter(Node node, Thread thread) { node.thread = thread; }

    public abstract Object getState();

    public abstract PrintUtils withName(String name, Transformer transformer);

    /**
     * Walks forward until it reaches a node whose id is at least id and that is not removed,
     * creating missing successors with factory(current.id + 1, current); it returns CLOSED instead
     * if a next slot holds that marker.
     */
    public static final Object findOrCreateSegment(CancelHandler start, long id, SegmentFactory factory) {
        CancelHandler current = start;
        while (current.id < id || current.isRemoved()) {
            AtomicReferenceFieldUpdater updater = ListNode.updater;
            Object state = updater.get(current);
            SentinelState closed = CLOSED;
            if (state == closed)
                return closed;
            CancelHandler next = (CancelHandler) state;
            linked: {
                if (next == null) {
                    next = (CancelHandler) factory.invoke(current.id + 1L, current);
                    do {
                        // If this compare-and-set fails the freshly created node is discarded;
                        // once the slot is no longer null the outer loop reruns on the same node
                        // and follows whatever successor won.
                        if (updater.compareAndSet(current, null, next)) {
                            // A node removed while its successor was being linked gets tryRemove
                            // called now that it has a next node.
                            if (current.isRemoved())
                                current.tryRemove();
                            break linked;
                        }
                    } while (updater.get(current) == null);
                    // another thread linked a successor first; read it again
                    continue;
                }
            }
            current = next;
        }
        return current;
    }

    /**
     * Only "id" is required and throws when absent; the other fields fall back to 0 or an empty
     * string.
     */
    public static JobRecord parsePrintJob(JSONObject object) throws JSONException {
        String id = object.getString("id");
        long timestamp = object.optLong("timestamp");
        String printerId = object.optString("printerId");
        String printerName = object.optString("printerName");
        int pages = object.optInt("pages");
        String stateName = object.optString("state");
        // Linear search over JobStatus.VALUES by each status's value string; an unknown or missing
        // "state" maps to FAILED rather than failing the parse.
        JobStatusValues values = JobStatus.VALUES;
        IndexedIterator iterator = new IndexedIterator(0, values);
        Object match;
        do {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
        } while (!((JobStatus) match).value.equals(stateName));
        JobStatus found = (JobStatus) match;
        JobStatus status = (found == null) ? JobStatus.FAILED : found;
        String message = object.optString("message");
        return new JobRecord(id, timestamp, printerId, printerName, pages, status, message);
    }

    /**
     * Any continuation that is not a CancellableImpl is wrapped as PendingContinuation(1, …); a
     * CancellableImpl has its state swung to RESUMED, and a PendingContinuation found there is
     * claimed and reused when possible.
     */
    public static final PendingContinuation tryResumeState(TaskContinuation continuation) {
        if (!(continuation instanceof CancellableImpl))
            return new PendingContinuation(1, continuation);
        CancellableImpl cancellable = (CancellableImpl) continuation;
        SentinelState resumed = Endpoints.RESUMED;
        AtomicReferenceFieldUpdater stateUpdater = CancellableImpl.stateUpdater;
        PendingContinuation result;
        PendingContinuation claimed;
        claim: while (true) {
            Object state = stateUpdater.get(cancellable);
            result = null;
            // A null state has no pending continuation to claim, so RESUMED is written and a new
            // PendingContinuation(2, …) is returned.
            if (state == null) {
                stateUpdater.set(cancellable, resumed);
                claimed = null;
                break;
            }
            if (state instanceof PendingContinuation) {
                // The compare-and-set is retried only while the slot still holds the same object;
                // if it changed, the outer loop re-reads and classifies the new state.
                do {
                    if (stateUpdater.compareAndSet(cancellable, state, resumed)) {
                        claimed = (PendingContinuation) state;
                        break claim;
                    }
                } while (stateUpdater.get(cancellable) == state);
                continue;
            }
            // Any state other than RESUMED or a Throwable is reported as inconsistent and the
            // method returns null.
            if (state != resumed && !(state instanceof Throwable)) {
                ErrorReporter.logError("Inconsistent state ", state);
                return null;
            }
        }
        if (claimed != null) {
            AtomicReferenceFieldUpdater continuationState = PendingContinuation.stateUpdater;
            Object state = continuationState.get(claimed);
            // A claimed continuation that already holds an idempotent resume token is cancelled
            // and not reused; otherwise its decision and state fields are reset so it can be
            // returned as is.
            if (state instanceof CompletedState && ((CompletedState) state).idempotentResume != null) {
                claimed.cancel();
            } else {
                PendingContinuation.decisionUpdater.set(claimed, 536870911);
                continuationState.set(claimed, Decision.UNDECIDED);
                result = claimed;
            }
            if (result != null)
                return result;
        }
        return new PendingContinuation(2, continuation);
    }

    /**
     * An ExceptionWrapper is unwrapped to its cause first, and the handler stored under CODE_2 in
     * the context gets the exception; without a handler it goes to dispatchUncaught.
     */
    public static final void handleCoroutineException(TaskContext context, Throwable exception) {
        if (exception instanceof ExceptionWrapper)
            exception = ((ExceptionWrapper) exception).cause;
        try {
            ExceptionHandler handler = (ExceptionHandler) context.get(PrinterChannelHandler.CODE_2);
            if (handler != null) {
                handler.handleException(exception);
                return;
            }
        } catch (Throwable handlerError) {
            // If the handler throws something other than the exception it was given, the failure
            // is wrapped with the original added as suppressed; a handler that rethrows the same
            // exception passes it on unwrapped.
            if (exception != handlerError) {
                RuntimeException wrapped = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                Timeouts.addSuppressed(wrapped, exception);
                exception = wrapped;
            }
            Endpoints.dispatchUncaught(context, exception);
            return;
        }
        Endpoints.dispatchUncaught(context, exception);
    }

    public static AppVersion parseVersion(String text) {
        if (text == null || StringUtils.isBlank(text))
            return null;
        // Minor and patch are mandatory and matches() needs the whole string: "2.10.3-beta" yields
        // 2, 10, 3 and "beta", while "1.2" or " 1.2.3" yield null.
        Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(text);
        if (!matcher.matches())
            return null;
        String majorText = matcher.group(1);
        if (majorText == null)
            return null;
        // A number too large for int makes parseInt throw NumberFormatException instead of
        // returning null.
        int major = Integer.parseInt(majorText);
        String minorText = matcher.group(2);
        if (minorText == null)
            return null;
        int minor = Integer.parseInt(minorText);
        String patchText = matcher.group(3);
        if (patchText == null)
            return null;
        int patch = Integer.parseInt(patchText);
        String suffix = (matcher.group(4) != null) ? matcher.group(4) : "";
        return new AppVersion(major, minor, patch, Objects.requireNonNull(suffix));
    }

    /**
     * Values that are not strings are skipped, and a missing attribute yields the shared empty
     * list rather than null.
     */
    public static final List getStringArray(IppMessage message, String name) {
        Attribute attribute = message.findAttribute(name, 4);
        ArrayList<Object> list;
        if (attribute != null) {
            Iterable values = attribute.values;
            list = new ArrayList<>();
            for (Object value : values) {
                if (value instanceof String)
                    list.add(value);
            }
        } else {
            list = null;
        }
        return (list == null) ? EmptyLists.INSTANCE : list;
    }

    /**
     * An empty second context returns first unchanged; otherwise second's elements are folded onto
     * first with ContextCombiner(1).
     */
    public static TaskContext combineContexts(TaskContext first, TaskContext second) {
        return (second == EmptyContext.INSTANCE) ? first : (TaskContext) second.fold(first, new ContextCombiner(1));
    }

    public static byte[] readFully(InputStream stream, int length) throws IOException {
        byte[] bytes = new byte[length];
        int read;
        // A single read may return fewer bytes than asked, so reading continues from the new
        // offset until length bytes arrive; end of stream first reports the shortfall and returns
        // null.
        for (int offset = 0; offset < length; offset += read) {
            read = stream.read(bytes, offset, length - offset);
            if (read < 0) {
                ErrorReporter.logErrorMessage(Formats.format("Not enough bytes to read: ", length));
                return null;
            }
        }
        return bytes;
    }

    /**
     * Reads exactly compressedSize bytes in 2048-byte chunks and inflates them into an array of
     * exactly uncompressedSize bytes; the stream is left open for the caller.
     */
    public static byte[] inflateExact(FileInputStream stream, int compressedSize, int uncompressedSize) throws IOException {
        Inflater inflater = new Inflater();
        byte[] result;
        try {
            result = new byte[uncompressedSize];
            byte[] chunk = new byte[2048];
            int totalBytesRead = 0;
            int totalBytesInflated = 0;
            // The loop stops once the inflater finishes, asks for a preset dictionary, or all
            // compressed bytes are fed; an inflater that needs a dictionary ends unfinished and
            // fails below.
            while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < compressedSize) {
                int read = stream.read(chunk, 0, Math.min(chunk.length, compressedSize - totalBytesRead));
                if (read < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after " + totalBytesRead + " bytes. Expected " + compressedSize + " bytes");
                }
                inflater.setInput(chunk, 0, read);
                // Output goes to the running offset in result; data inflating past
                // uncompressedSize has no room, so the inflater never finishes and the check below
                // throws.
                int remaining = uncompressedSize - totalBytesInflated;
                try {
                    totalBytesInflated += inflater.inflate(result, totalBytesInflated, remaining);
                    totalBytesRead += read;
                } catch (DataFormatException dataFormatException) {
                    String message = dataFormatException.getMessage();
                    throw new IllegalStateException(message);
                }
            }
            // Both checks run after the loop, so truncated input, trailing compressed bytes or an
            // unfinished stream fail loudly; output shorter than uncompressedSize leaves zero
            // bytes at the end.
            if (totalBytesRead != compressedSize) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + compressedSize + " actual=" + totalBytesRead);
            }
            if (!inflater.finished())
                throw new IllegalStateException("Inflater did not finish");
        } finally {
            inflater.end();
        }
        return result;
    }

    /**
     * Byte i is shifted left by 8 × i, so bytes 0x01, 0x02 read as 0x0201, which is 513; with 8
     * bytes a high last byte gives a negative long.
     */
    public static long readLittleEndianLong(InputStream stream, int length) throws IOException {
        byte[] bytes = readFully(stream, length);
        long value = 0L;
        for (int i = 0; i < length; i++)
            value += (long) (bytes[i] & 0xFF) << i * 8;
        return value;
    }

    /**
     * Looks up registerWith(FlutterEngineHandle) by reflection; any failure to find or invoke it
     * is logged under one tag and swallowed, so startup continues without plugins.
     */
    public static void registerPlugins(FlutterEngineHandle engine) {
        try {
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = FlutterEngineHandle.class;
            GeneratedPluginRegistrant.class.getDeclaredMethod("registerWith", parameterTypes).invoke(null, new Object[] { engine });
            return;
        } catch (Exception exception) {
            Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine (" + engine + ") but could not find or invoke the GeneratedPluginRegistrant.");
            Log.e("GeneratedPluginsRegister", "Received exception while registering", exception);
            return;
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any throwable passes unchecked; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
