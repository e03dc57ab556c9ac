/*
 * Runs one IPP print. Capabilities come from the printer config or a getPrinterAttributes query,
 * and the page count is read on the IO dispatcher. PDF is preferred over PWG raster, and the
 * options are cut down to what the printer lists before the job is sent and polled. The final IPP
 * job state becomes the PrintResult.
 */
package unnamed

import android.content.Context
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The document path: the PDF goes to the printer with an IPP Print-Job, as PDF when the printer
 * takes it, else as PWG raster made from the rendered pages; then the job is followed to its end.
 */
class PdfDocumentChannel(private val context: Context) {

    suspend fun runPrintJob(request: PrintRequest): PrintResult {
        val client = IppPrintClient(request.printer)
        val capabilities = request.printer.ippCapabilities ?: client.getPrinterAttributes().key
        val pages = withContext(Dispatchers.IO) { PdfFile(request.file).use { it.renderer.pageCount } }
        val formats = capabilities.documentFormats as List<String>
        val (document, format) = when {
            "application/pdf" in formats -> request.file to "application/pdf"
            "image/pwg-raster" in formats -> withContext(Dispatchers.IO) {
                val raster = PrintCoroutine(capabilities, request, PrinterJobDriver(context), null, 0)
                raster.invoke(this, null) as java.io.File
            } to "image/pwg-raster"
            else -> throw PrinterException(PrinterErrorKind.UNSUPPORTED, "The printer takes neither PDF nor PWG raster (it takes ${formats.joinToString()})")
        }
        try {
            // Unsupported options stay null: color without colorSupported, sides without
            // duplexSupported, and a resolution that is not above 0 or not in resolutionsDpi.
            val options = PrintOptions(
                copies = request.copies,
                color = if (capabilities.colorSupported) request.color else null,
                sides = if (!capabilities.duplexSupported) null else when (request.duplex) {
                    DuplexMode.LONG_EDGE -> "two-sided-long-edge"
                    DuplexMode.SHORT_EDGE -> "two-sided-short-edge"
                    else -> "one-sided"
                },
                media = media(capabilities, request),
                resolution = request.resolutionDpi.takeIf { it > 0 && it in (capabilities.resolutionsDpi as List<Int>) },
            )
            val jobId = client.printDocument(document, format, request.jobName, options)
            val status = client.pollJobState(jobId, 120_000L, Transformer { it })
            // States 7, 8 and 9 end a job; any other state, or a null status, is reported as
            // COMPLETED with a message saying the end was not seen.
            return when (status?.state) {
                7 -> PrintResult(JobStatus.CANCELLED, "The printer cancelled the job", pages)
                8 -> PrintResult(JobStatus.FAILED, "The printer aborted the job (${status.stateReasons.joinToString()})", pages)
                9 -> PrintResult(JobStatus.COMPLETED, "Printed $pages page(s) on ${request.printer.printerName}", pages)
                else -> PrintResult(JobStatus.COMPLETED, "Sent $pages page(s) to ${request.printer.printerName}; the printer did not report the job's end", pages)
            }
        } finally {
            // The identity check deletes only a raster file made here, never the caller's file,
            // and it also runs when sending or polling throws.
            if (document !== request.file) document.delete()
        }
    }

    /** The printer's media name whose size is within 2% (and 10 mils) of the requested one. */
    private fun media(capabilities: IppCapabilities, request: PrintRequest): String? {
        if (request.mediaWidthMils <= 0 || request.mediaHeightMils <= 0) return null
        // The tolerance is 2% of the larger size plus 10 mils: 8000 against 8100 allows 8100 / 50
        // + 10 = 172, so a gap of 100 matches.
        fun near(a: Int, b: Int) = abs(a - b) <= maxOf(a, b) / 50 + 10
        return (capabilities.mediaSizes as List<String>).firstOrNull { name ->
            val size = MediaSizeParser.parseMediaSize(name) ?: return@firstOrNull false
            near(size.widthMils, request.mediaWidthMils) && near(size.heightMils, request.mediaHeightMils)
        }
    }
}
