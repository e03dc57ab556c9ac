package unnamed

import java.io.File

/**
 * Converts the page size from millimetres to thousandths of an inch and prints a rendered file.
 *
 * @property transport Printer connection used for the job.
 * @property options Printer settings for rendering.
 * @property widthMm Nominal page width in millimetres.
 * @property heightMm Nominal page height in millimetres.
 * @property name Human-readable job name.
 */
internal class PageMetricsJob(
    private val transport: PrintTester,
    private val options: PrinterConfig,
    private val widthMm: Int,
    private val heightMm: Int,
    private val name: String,
) {

    /**
     * @param file Already-rendered file to print.
     * @return Result reported by the transport.
     */
    suspend operator fun invoke(file: File): PrintResult {
        // 25.4 mm per inch, truncated. A4 is 210 x 297 mm, which gives 8267 x 11692 mils.
        val widthMils = ((widthMm / 25.4) * 1000.0).toInt()
        val heightMils = ((heightMm / 25.4) * 1000.0).toInt()
        // Duplex is always requested, whatever the page size.
        val request = PrintRequest(file, options, 1, false, DuplexMode.LONG_EDGE, widthMils, heightMils, 0, name)
        return transport.runTest(request)
    }
}
