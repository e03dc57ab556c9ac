/*
 * Runs a test print by choosing a path from the printer's protocol: receipt printers go to
 * PrinterJobDriver, page printers to PdfDocumentChannel, and the virtual printer to a local PDF
 * probe. Both entry points first lock a JobMutex looked up by printer id in a shared concurrent
 * map, then unlock it in finally, so a throwing channel still releases it. One instance is shared
 * through the companion's get.
 */
package unnamed

import android.content.Context

/**
 * Runs test prints.
 *
 * Jobs are serialized per printer with a [JobMutex].
 */
internal class PrintTester(context: Context) {

    private val receiptChannel = PrinterJobDriver(context)
    private val pageChannel = PdfDocumentChannel(context)
    private val mutexes = java.util.concurrent.ConcurrentHashMap<String, JobMutex>()

    suspend fun runTest(request: PrintRequest): PrintResult {
        // On a ConcurrentMap, getOrPut stores through putIfAbsent, so callers racing on one
        // printer id get the same mutex.
        val mutex = mutexes.getOrPut(request.printer.printerId) { JobMutex() }
        mutex.lock()
        try {
            return when (request.printer.protocol) {
                PrinterProtocol.ESC_POS -> receiptChannel.runPrintJob(request)
                PrinterProtocol.PDF_DOCUMENT -> pageChannel.runPrintJob(request)
                PrinterProtocol.PDF_VIRTUAL -> probePdf(request)
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Sends raw bytes verbatim; only a receipt printer accepts them.
     */
    suspend fun runRawTest(printer: PrinterConfig, bytes: ByteArray): PrintResult {
        val mutex = mutexes.getOrPut(printer.printerId) { JobMutex() }
        mutex.lock()
        try {
            return when (printer.protocol) {
                PrinterProtocol.ESC_POS -> receiptChannel.sendJob(printer, bytes, copies = 1)
                // The throw happens after the lock is taken, and the finally below still releases
                // it.
                PrinterProtocol.PDF_DOCUMENT, PrinterProtocol.PDF_VIRTUAL ->
                    throw PrinterException("Raw ESC/POS tests need a receipt printer")
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * The virtual printer has no hardware. "Printing" to it only opens the
     * PDF and reads its page sizes to prove it's readable.
     */
    private fun probePdf(request: PrintRequest): PrintResult {
        try {
            return PdfFile(request.file).use { document ->
                val renderer = document.renderer
                // Each page is closed in finally before the next one opens, so a page that fails
                // does not stay open.
                val pages = (0 until renderer.pageCount).map { index ->
                    val page = renderer.openPage(index)
                    try {
                        PageSize(page.width, page.height)
                    } finally {
                        page.close()
                    }
                }

                // Render the first page so a document that parses but won't render
                // also fails here.
                if (renderer.pageCount > 0) {
                    document.renderPage(0, 384).recycle()
                }

                // Converts points to millimetres. For example, a 612-point-wide page gives 612 /
                // 72 × 25.4 ≈ 215.9, printed as 216. With no pages, the suffix is empty.
                val size = pages.firstOrNull()?.let {
                    " (first page ${"%.0f".format(it.width / 72f * 25.4)}×${"%.0f".format(it.height / 72f * 25.4)} mm)"
                } ?: ""

                PrintResult(
                    JobStatus.COMPLETED,
                    "Virtual printer received ${renderer.pageCount} page(s)$size — nothing was printed",
                    renderer.pageCount,
                )
            }
        } catch (e: Exception) {
            // Any failure inside the probe, including a PrinterException, is rewrapped with this
            // message, and the cause is kept.
            throw PrinterException("The document could not be read as a PDF: ${e.message}", e)
        }
    }

    companion object {
        @Volatile internal var instance: PrintTester? = null
        fun get(context: Context): PrintTester =
            instance ?: synchronized(PrintTester::class.java) {
                // Double-checked under the class lock. The application context is stored so the
                // singleton holds no short-lived context.
                instance ?: PrintTester(context.applicationContext).also { instance = it }
            }
    }
}
