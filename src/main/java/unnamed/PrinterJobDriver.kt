/*
 * Builds an ESC/POS job in memory, then sends it. runPrintJob renders each PDF page, then fits,
 * grays, trims and converts it into the ReceiptBuilder's buffer, and adds the feed, cut and drawer
 * commands after the pages. sendJob delivers the bytes over the printer's transport, and calls
 * readStatus first when queryStatus is set, refusing the job on a cover-open, paper-out or error
 * report.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What an ESC/POS printer reported through its real-time status requests. */
data class EscPosStatus(val reportsStatus: Boolean, val coverOpen: Boolean, val outOfPaper: Boolean, val error: Boolean)

/**
 * The ESC/POS path: PDF pages are rendered at the printer's dpi, fitted to its printable width,
 * turned into 1-bit rasters and sent with the printer's darkness, feed and cut settings.
 */
class PrinterJobDriver(@JvmField val context: Context) {

    suspend fun runPrintJob(request: PrintRequest): PrintResult {
        val printer = request.printer
        // Rounds down to a multiple of 8 dots so each 1-bit raster row fills whole bytes; 580
        // becomes 576.
        val width = (printer.printableWidthDots / 8) * 8
        val builder = ReceiptBuilder(PrinterChannelHandler.lookupCharset(printer.codePage))
        // Raw writes to stream and builder commands share one buffer, so they land in the order
        // they are made.
        val stream = builder.buffer as ByteArrayOutputStream
        val pages = withContext(Dispatchers.IO) {
            PdfFile(request.file).use { document ->
                builder.initialize()
                stream.write(StreamUtils.encodeDarkness(printer.darknessMode, printer.darknessLevel))
                val count = document.renderer.pageCount
                for (index in 0 until count) {
                    val page = document.renderPage(index, printer.dpi)
                    try {
                        val fitted = fit(page, width, printer.fitContent)
                        val gray = PrintUtils.toGrayscaleBytes(fitted)
                        // With trimBlankSpace the page ends at its last dark row; a blank page
                        // gets height 0 and is not printed at all.
                        val height = if (printer.trimBlankSpace) usedHeight(gray, width, fitted.height, printer.threshold) else fitted.height
                        if (height > 0) {
                            builder.printRaster(
                                ImageProcessor.toMonochrome(gray, width, height, printer.dither, printer.threshold, printer.density),
                                width, height,
                            )
                        }
                        // fit may return page itself, which the finally block recycles, so only a
                        // separate bitmap is recycled here.
                        if (fitted !== page) fitted.recycle()
                    } finally {
                        page.recycle()
                    }
                }
                count
            }
        }
        builder.feed(printer.feedLines)
        when (printer.cutMode) {
            CutMode.NONE -> {}
            CutMode.PARTIAL -> ReceiptBuilder.cutPaper(builder, false)
            CutMode.FULL -> ReceiptBuilder.cutPaper(builder, true)
        }
        // ESC p: a pulse on the cash drawer's pin 2.
        if (printer.openDrawer) builder.writeCommand(0x1B, 0x70, 0, 25, 250)
        // Nothing reaches the printer until the whole job is built; the result's state comes from
        // sendJob.
        val result = sendJob(printer, stream.toByteArray(), request.copies)
        return PrintResult(result.state, "Printed $pages page(s) on ${printer.printerName}", pages)
    }

    /**
     * Connects, checks the printer's status when it is asked to, and writes [bytes] [copies]
     * times. A printer that reports its cover open or paper out gets nothing.
     */
    suspend fun sendJob(printer: PrinterConfig, bytes: ByteArray, copies: Int): PrintResult {
        // use closes the transport whether the job succeeds or a status check throws.
        PrinterChannelHandler.createTransport(context, printer).use { transport ->
            PrinterChannelHandler.CODE_8.retryConnect(transport, 3)
            if (printer.queryStatus) {
                val status = readStatus(transport, 500)
                when {
                    status.coverOpen -> throw PrinterException(PrinterErrorKind.UNAVAILABLE, "The printer's cover is open")
                    status.outOfPaper -> throw PrinterException(PrinterErrorKind.UNAVAILABLE, "The printer is out of paper")
                    status.error -> throw PrinterException(PrinterErrorKind.UNAVAILABLE, "The printer reports an error")
                }
            }
            // Zero or negative copies still send the job once; each copy is the full byte array.
            repeat(copies.coerceAtLeast(1)) { transport.write(bytes, bytes.size) }
            return PrintResult(JobStatus.COMPLETED, "Sent ${bytes.size} bytes to ${printer.printerName}", 1)
        }
    }

    /**
     * DLE EOT 1, 2 and 4: printer status, offline cause and paper sensor, one byte each. A printer
     * that does not answer the first request within [timeoutMs] does not report status.
     */
    suspend fun readStatus(transport: PrintContext, timeoutMs: Int): EscPosStatus {
        val answers = IntArray(3)
        for ((index, request) in intArrayOf(1, 2, 4).withIndex()) {
            transport.write(byteArrayOf(0x10, 0x04, request.toByte()), 3)
            val reply = transport.read(timeoutMs)
            // Any empty reply ends the check with every flag false, so the job is sent as if the
            // printer gave no status.
            if (reply.isEmpty()) return EscPosStatus(false, false, false, false)
            // Only the last byte of a reply counts, read as unsigned 0 to 255.
            answers[index] = reply.last().toInt() and 0xFF
        }
        val (status, cause, paper) = answers
        val coverOpen = cause and 0x04 != 0
        val outOfPaper = cause and 0x20 != 0 || paper and 0x60 == 0x60
        // Status bit 0x08 counts as an error only when neither the cover flag nor the paper flag
        // explains it; cause 0x24 gives coverOpen and outOfPaper but no error.
        val error = cause and 0x40 != 0 || (status and 0x08 != 0 && !coverOpen && !outOfPaper)
        return EscPosStatus(true, coverOpen, outOfPaper, error)
    }

    /** Scales the page to the printable width; without fitContent only wider pages shrink. */
    private fun fit(page: Bitmap, width: Int, fitContent: Boolean): Bitmap {
        // Without fitContent, a narrower page keeps its size and is padded with white on the
        // right; with it, a narrower page is scaled up.
        if (page.width == width || (!fitContent && page.width < width)) return padded(page, width)
        // Keeps the aspect ratio: a 1700x2200 page at 576 dots becomes 576x745, and the Long math
        // keeps the product from overflowing before the division.
        val height = (page.height.toLong() * width / page.width).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(page, width, height, true)
    }

    /** The page on a white canvas of the printable width, when it is narrower. */
    private fun padded(page: Bitmap, width: Int): Bitmap {
        if (page.width == width) return page
        val canvas = Bitmap.createBitmap(width, page.height, Bitmap.Config.ARGB_8888)
        canvas.eraseColor(android.graphics.Color.WHITE)
        android.graphics.Canvas(canvas).drawBitmap(page, 0f, 0f, null)
        return canvas
    }

    /** Rows down to the last one with a dark pixel, so blank paper at the bottom is not printed. */
    private fun usedHeight(gray: ByteArray, width: Int, height: Int, threshold: Int): Int {
        for (y in height - 1 downTo 0) {
            // Scans up from the bottom row; the first pixel darker than threshold gives that row's
            // height, so a dark pixel on row 299 gives 300.
            for (x in 0 until width) if ((gray[y * width + x].toInt() and 0xFF) < threshold) return y + 1
        }
        return 0
    }
}
