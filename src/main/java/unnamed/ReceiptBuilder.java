/*
 * Builds an ESC/POS byte stream in memory. Each method appends a command or encoded text to buffer
 * in call order, and nothing is sent anywhere. Text is encoded with the code page's charset, and
 * writeLine remembers the last line so printQr can print it as a QR code.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** Writes ESC/POS commands and text for one receipt into a byte buffer. */
public final class ReceiptBuilder {
    public final OutputStream buffer = new ByteArrayOutputStream();
    public final CodePage codePage;
    /**
     * Holds the text of the latest writeLine call, which printQr reads.
     */
    private String lastLine = "";

    public ReceiptBuilder(CodePage codePage) {
        this.codePage = codePage;
    }

    /** ESC @ resets the printer; ESC t selects the code page. */
    public void initialize() {
        // The reset comes first because it restores default settings, which would undo a code page
        // chosen before it.
        writeCommand(0x1B, 0x40);
        writeCommand(0x1B, 0x74, codePage.getEscPosNumber());
    }

    public void setAlignment(Alignment alignment) {
        writeCommand(0x1B, 0x61, alignment.value);
    }

    public void setBold(boolean bold) {
        writeCommand(0x1B, 0x45, bold ? 1 : 0);
    }

    /** GS ! with width and height multipliers 1..8. */
    public void setTextSize(int width, int height) {
        // For example, width 2 and height 3 give (1 << 4) | 2 = 0x12. Each value is masked to
        // three bits, not clamped.
        writeCommand(0x1D, 0x21, ((width - 1) & 7) << 4 | ((height - 1) & 7));
    }

    public void writeLine(String text) {
        write(text.getBytes(codePage.getCharset()));
        write(new byte[]{0x0A});
        lastLine = text;
    }

    /** Left text and right text on one line of the given width; the left text is cut to fit. */
    public void writeItemLine(String left, String right, int columns) {
        // One space is kept between the two texts. For example, with 32 columns and "3.50" on the
        // right, room is 27, and "Coffee" gets 22 padding spaces.
        int room = Math.max(columns - right.length() - 1, 0);
        String label = left.length() > room ? left.substring(0, room) : left;
        writeLine(label + " ".repeat(columns - label.length() - right.length()) + right);
    }

    public void writeCommand(int... bytes) {
        byte[] command = new byte[bytes.length];
        // Only the low 8 bits of each int are kept.
        for (int i = 0; i < bytes.length; i++) command[i] = (byte) bytes[i];
        write(command);
    }

    /** ESC d: prints and feeds n lines. */
    public void feed(int lines) {
        // The count is a single byte, so 300 becomes 255 and -1 becomes 0.
        writeCommand(0x1B, 0x64, Math.max(0, Math.min(lines, 255)));
    }

    /**
     * GS v 0: a raster image of 1-bit pixels, rows of width / 8 bytes, most significant bit left,
     * 1 printing black. Sent in bands of at most 256 rows.
     */
    public void printRaster(byte[] bits, int width, int height) {
        // This is integer division, so bits must hold width / 8 bytes for every row.
        int rowBytes = width / 8;
        // For example, a height of 600 is sent as bands of 256, 256 and 88 rows, each band with
        // its own header.
        for (int top = 0; top < height; top += 256) {
            int rows = Math.min(256, height - top);
            writeCommand(0x1D, 0x76, 0x30, 0, rowBytes & 0xff, rowBytes >> 8, rows & 0xff, rows >> 8);
            ByteArrayOutputStream out = (ByteArrayOutputStream) buffer;
            out.write(bits, top * rowBytes, rows * rowBytes);
        }
    }

    /** GS ( k function 167: the QR module size in dots. */
    public static void setQrSize(ReceiptBuilder builder, int size) {
        builder.writeCommand(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, size);
    }

    /** Prints the last written line as a QR code: store the data (function 180), then print it (181). */
    public static void printQr(ReceiptBuilder builder) {
        byte[] data = builder.lastLine.getBytes(builder.codePage.getCharset());
        // The length bytes count cn, fn and m as well as the data, so 10 bytes of text give 13.
        int length = data.length + 3;
        builder.writeCommand(0x1D, 0x28, 0x6B, length & 0xff, length >> 8, 0x31, 0x50, 0x30);
        builder.write(data);
        builder.writeCommand(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
    }

    /** GS V: 0 cuts fully, 1 leaves a point uncut. */
    public static void cutPaper(ReceiptBuilder builder, boolean full) {
        builder.writeCommand(0x1D, 0x56, full ? 0 : 1);
    }

    private void write(byte[] bytes) {
        ((ByteArrayOutputStream) buffer).write(bytes, 0, bytes.length);
    }
}
