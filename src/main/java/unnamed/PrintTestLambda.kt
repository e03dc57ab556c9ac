/*
 * Runs print tests. invoke passes a channel call to the bridge and turns each exception type into
 * its own error code. runTest picks a test by kind. For ESC/POS printers the image and text tests
 * build raw bytes here and send them with runRawTest. The page and receipt tests instead ask the
 * bridge to render a PDF and print it through the transport. runTest needs options to be non-null.
 */
package unnamed

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream

/** Runs a bridge call or one of the built-in test prints. */
internal class PrintTestLambda(
    private val kind: String,
    private val bridge: PrintBridge,
    private val transport: PrintTester,
    private val options: PrinterConfig?,
) {

    /** Runs the bridge call and reports its result, or a coded error, to [sink]. */
    suspend fun invoke(sink: MethodChannel.Result, call: MethodCall) {
        // The specific exception types are caught before the general Exception so each keeps its
        // own error code; anything else reports native_error.
        try {
            sink.success(bridge.handleCall(call))
        } catch (e: PrintException) {
            sink.error("print_failed", e.message, null)
        } catch (e: HttpException) {
            sink.error("ipp_error", e.message, null)
        } catch (e: IllegalArgumentException) {
            sink.error("bad_argument", e.message, null)
        } catch (e: Exception) {
            // A null message is replaced by the exception's class name, so the error text is never
            // null.
            sink.error("native_error", e.message ?: e.javaClass.simpleName, null)
        }
    }

    /** Builds test data and sends it to the printer. */
    suspend fun runTest(): PrintResult {
        // A null options throws IllegalStateException before any test is chosen.
        val options = checkNotNull(options)
        val protocol = options.protocol
        when (kind) {
            "image" -> {
                // Printers that are not ESC/POS get the PDF receipt with an image instead of the
                // raster below.
                if (protocol != PrinterProtocol.ESC_POS)
                    return bridge.createTestReceiptPdf(transport, options, widthMm = 80, includeImage = true)
                // Rounds the printable width down to a multiple of 8; for example, 574 dots
                // becomes 568.
                val width = (options.printableWidthDots / 8) * 8
                // Holds one gray byte per dot for 220 rows: rows 0–79 are a gradient, rows 80–139
                // a checkerboard and rows 140–219 stripes.
                val gray = ByteArray(width * 220)
                for (y in 0 until 220) for (x in 0 until width) {
                    gray[y * width + x] = when {
                        // Runs from 0 at x = 0 to 255 at x = width − 1.
                        y < 80 -> (x * 255 / (width - 1)).toByte() // gradient
                        y < 140 -> { // checker squares
                            // Makes 8×8-dot squares that alternate between black and white.
                            if (((x / 8) + ((y - 80) / 8)) % 2 == 0) 0 else 255.toByte()
                        }
                        else -> if ((x / 4) % 2 == 0) 0 else 255.toByte() // stripes
                    }
                }
                // The dither, threshold and density settings decide how the gray bytes become
                // black and white dots.
                val bits = ImageProcessor.toMonochrome(gray, width, 220, options.dither, options.threshold, options.density)
                val builder = ReceiptBuilder(PrinterChannelHandler.lookupCharset(options.codePage))
                val stream = builder.buffer as ByteArrayOutputStream
                builder.initialize()
                // The darkness bytes go straight into the buffer, after initialize and before the
                // title line.
                stream.write(StreamUtils.encodeDarkness(options.darknessMode, options.darknessLevel))
                builder.setAlignment(Alignment.CENTER)
                builder.writeLine("Image test (${options.dither.label}, t=${options.threshold})")
                builder.setAlignment(Alignment.LEFT)
                builder.printRaster(bits, width, 220)
                builder.feed(options.feedLines)
                // A cut mode ordinal of 0 adds no cut; ordinals 1 and 2 call cutPaper with false
                // and true.
                when (options.cutMode.ordinal) {
                    0 -> {}
                    1 -> ReceiptBuilder.cutPaper(builder, false)
                    2 -> ReceiptBuilder.cutPaper(builder, true)
                    else -> throw NoWhenBranchMatchedException()
                }
                return transport.runRawTest(options, stream.toByteArray())
            }
            "letter" -> return bridge.createTestPagePdf(transport, options, widthMm = 216, heightMm = 279, title = "Letter test page")
            "a4" -> return bridge.createTestPagePdf(transport, options, widthMm = 210, heightMm = 297, title = "A4 test page")
            "receipt80" -> return bridge.createTestReceiptPdf(transport, options, widthMm = 80, includeImage = false)
            "receipt58" -> return bridge.createTestReceiptPdf(transport, options, widthMm = 58, includeImage = false)
            "text", "qr", "textqr" -> {
                if (protocol == PrinterProtocol.ESC_POS) {
                    // The qr test takes its bytes from ConfigLambda mode 2; text and textqr render
                    // a receipt, and only textqr includes the QR code.
                    val bytes = if (kind == "qr") {
                        ConfigLambda(2, options).invoke() as ByteArray
                    } else {
                        PrintUtils.renderReceipt(options, kind == "textqr")
                    }
                    return transport.runRawTest(options, bytes)
                }
                // Every other protocol is rejected; the virtual printer gets its own message.
                if (protocol == PrinterProtocol.PDF_VIRTUAL) throw PrintException("The virtual printer cannot print ESC/POS tests")
                throw PrintException("This test is for receipt printers. Use the A4 test for document printers.")
            }
            else -> throw IllegalArgumentException("Unknown test '$kind'")
        }
    }

}
