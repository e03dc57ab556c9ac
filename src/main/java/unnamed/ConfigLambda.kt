/*
 * Builds a QR test receipt as bytes. The printer is initialized and its darkness set, a centred
 * heading and the QR content are written, and then the paper is fed and cut as options says.
 */
package unnamed

import java.io.ByteArrayOutputStream

/** Builds test receipts for a printer; kind 2 is the QR code test. */
internal class ConfigLambda(private val kind: Int, private val options: PrinterConfig) : () -> Any {
    override fun invoke(): Any {
        // Any kind other than 2 throws IllegalStateException before anything is built.
        check(kind == 2) { "No receipt of kind $kind" }
        val builder = ReceiptBuilder(PrinterChannelHandler.lookupCharset(options.codePage))
        // The bytes come straight from the builder's buffer, so writes through builder and through
        // stream end up in the order they were made.
        val stream = builder.buffer as ByteArrayOutputStream
        builder.initialize()
        stream.write(StreamUtils.encodeDarkness(options.darknessMode, options.darknessLevel))
        builder.setAlignment(Alignment.CENTER)
        builder.writeLine("QR code test")
        // Narrow paper gets a smaller QR size: 58 mm or less uses 5, and anything wider uses 7.
        ReceiptBuilder.setQrSize(builder, if (options.paperWidthMm <= 58) 5 else 7)
        builder.writeLine("https://acme.example")
        ReceiptBuilder.printQr(builder)
        builder.feed(options.feedLines)
        when (options.cutMode) {
            CutMode.NONE -> {}
            CutMode.PARTIAL -> ReceiptBuilder.cutPaper(builder, false)
            CutMode.FULL -> ReceiptBuilder.cutPaper(builder, true)
        }
        return stream.toByteArray()
    }
}
