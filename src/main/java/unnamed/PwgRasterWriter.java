/*
 * writeRasterPage writes one page: a 1796-byte header filled in with writeBigEndianInt, then the
 * pixel rows in compressed form. Each group of identical rows is written once, starting with a
 * repeat byte. The row itself is split into packbits-style runs that are measured in whole pixels,
 * not bytes. A count byte of 0 to 127 repeats one pixel, and a larger byte introduces literal
 * pixels.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Streams CUPS/PWG-Raster (RaS2) page headers and packbits scan lines. */
public abstract class PwgRasterWriter {
    public static final byte[] MAGIC = "RaS2".getBytes(StandardCharsets.US_ASCII);

    /**
     * Most significant byte first. For example, 0x01020304 becomes 01 02 03 04 at offset..offset+3.
     */
    public static final void writeBigEndianInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * width and height are in pixels and dpi is the resolution. duplex and tumble set the header's
     * Duplex and Tumble fields.
     */
    public static void writeRasterPage(BufferedOutputStream bufferedOutputStream, byte[] pixels, int width, int height, int dpi, RasterColorSpace rasterFormat, boolean duplex, boolean tumble) throws IOException {
        // 1796 bytes is the fixed PWG page header size, and every field not set below stays zero.
        byte[] header = new byte[1796];
        // componentCount serves as bytes per pixel, which with 8 bits per color gives one byte per
        // component.
        int bytesPerPixel = rasterFormat.componentCount;
        // The header opens with the zero-padded "PwgRaster" string.
        byte[] bArr2 = "PwgRaster".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bArr2, 0, header, 0, bArr2.length);
        int i4 = 1;
        writeBigEndianInt(header, 272, duplex ? 1 : 0);
        // The same dpi is written for horizontal and vertical resolution.
        writeBigEndianInt(header, 276, dpi);
        writeBigEndianInt(header, 280, dpi);
        writeBigEndianInt(header, 340, 1);
        // Page size in points is pixels times 72 divided by dpi, truncated; for example, 2480 px
        // at 300 dpi gives 595.
        writeBigEndianInt(header, 352, (int) (width * 72.0d / dpi));
        writeBigEndianInt(header, 356, (int) (height * 72.0d / dpi));
        if (!tumble) {
            i4 = 0;
        }
        writeBigEndianInt(header, 368, i4);
        writeBigEndianInt(header, 372, width);
        writeBigEndianInt(header, 376, height);
        writeBigEndianInt(header, 384, 8);
        // Bits per pixel is 8 per component, so 3 components give 24.
        writeBigEndianInt(header, 388, bytesPerPixel * 8);
        // Bytes per line; for example, width 2480 with 3 components gives 7440.
        int bpl = width * bytesPerPixel;
        writeBigEndianInt(header, 392, bpl);
        writeBigEndianInt(header, 396, 0);
        writeBigEndianInt(header, 400, rasterFormat.colorSpace);
        writeBigEndianInt(header, 420, bytesPerPixel);
        writeBigEndianInt(header, 456, 1);
        writeBigEndianInt(header, 460, 1);
        bufferedOutputStream.write(header);
        // Rows are read as bpl bytes each, so pixels needs at least bpl*height bytes; with fewer,
        // only the header is written.
        if (pixels.length < bpl * height) {
            Logger.log("pixel buffer too small");
            return;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream(16 + (bpl / 2));
        int line2 = 0;
        while (line2 < height) {
            // Count identical consecutive rows (up to 256) to emit them once with a repeat count.
            int r = 1;
            while (true) {
                int next = line2 + r;
                // The repeat count stops at 256, so r-1 fits in one byte (0 to 255).
                if (next >= height || r >= 256) {
                    break;
                }
                int rowOff = line2 * bpl;
                int nextOff = next * bpl;
                boolean same = true;
                // Rows count as equal only if all bpl bytes match.
                for (int c = 0; c < bpl; c++) {
                    if (pixels[rowOff + c] != pixels[nextOff + c]) {
                        same = false;
                    }
                }
                if (same) {
                    r++;
                } else {
                    break;
                }
            }
            // Number of extra copies of this row: for example, 3 identical rows write 2 and are
            // then all skipped together.
            bufferedOutputStream.write(r - 1);
            line.reset();
            int rowOff2 = line2 * bpl;
            int c2 = 0;
            while (c2 < width) {
                int run = 1;
                while (true) {
                    int next2 = c2 + run;
                    // A run stops at 128 pixels, so its count byte stays between 0 and 127.
                    if (next2 < width && run < 128) {
                        boolean same2 = true;
                        for (int b = 0; b < bytesPerPixel; b++) {
                            if (pixels[(c2 * bytesPerPixel) + rowOff2 + b] != pixels[(next2 * bytesPerPixel) + rowOff2 + b]) {
                                same2 = false;
                            }
                        }
                        if (same2) {
                            run++;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (run > 1) {
                    // A repeat run writes run-1 and then one pixel; for example, 5 equal pixels
                    // write 4 followed by that pixel.
                    line.write(run - 1);
                    line.write(pixels, (c2 * bytesPerPixel) + rowOff2, bytesPerPixel);
                    c2 += run;
                } else {
                    // Literal run: extend until two following pixels repeat.
                    int run2 = 1;
                    while (true) {
                        int next3 = c2 + run2;
                        if (next3 >= width || run2 >= 128) {
                            break;
                        }
                        int nextNextIdx = next3 + 1;
                        // At the row's last pixel there is no following pair to compare, so the
                        // literal run just extends.
                        if (nextNextIdx < width) {
                            boolean differs = false;
                            for (int b2 = 0; b2 < bytesPerPixel; b2++) {
                                if (pixels[(next3 * bytesPerPixel) + rowOff2 + b2] != pixels[(nextNextIdx * bytesPerPixel) + rowOff2 + b2]) {
                                    differs = true;
                                }
                            }
                            if (!differs) {
                                break;
                            }
                        }
                        run2++;
                    }
                    // For a literal run, 257-run2 is written as one byte: 3 pixels give 254, and a
                    // single pixel gives 256, which wraps to 0, the same byte as a one-pixel
                    // repeat.
                    line.write(257 - run2);
                    line.write(pixels, (c2 * bytesPerPixel) + rowOff2, run2 * bytesPerPixel);
                    c2 += run2;
                }
            }
            // The finished row is copied into the output only after all of its runs are encoded.
            line.writeTo(bufferedOutputStream);
            // Moves past every row that the repeat byte already covered.
            line2 += r;
        }
    }
}
