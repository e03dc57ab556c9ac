/*
 * Checks three conversions on their own: gray pixels to packed 1-bit rows under threshold, density
 * and dither settings; ReceiptBuilder and StreamUtils output against exact ESC/POS bytes; and the
 * PWG raster file that PrintCoroutine writes for a PDF. The raster check runs the coroutine
 * directly, reads the page header fields and decodes the Packbits lines, so it verifies the
 * resolution and colour choice and also the pixels. The bytes and blackDots helpers keep the
 * expected arrays readable and count set bits.
 */
package com.kt.solutions.ktprintservice.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CodePage;
import unnamed.DarknessMode;
import unnamed.DitherMode;
import unnamed.DuplexMode;
import unnamed.ImageProcessor;
import unnamed.IppCapabilities;
import unnamed.JsonKt;
import unnamed.PrintCoroutine;
import unnamed.PrintRequest;
import unnamed.PrintUtils;
import unnamed.PrinterJobDriver;
import unnamed.ReceiptBuilder;
import unnamed.StreamUtils;

/** The rules the print paths rest on: 1-bit conversion, ESC/POS command bytes, PWG raster pages. */
@RunWith(RobolectricTestRunner.class)
public class RasterRulesTest {

    @Test
    public void monochromeFollowsThresholdDensityAndDither() {
        // Eight gray pixels pack into one byte. With threshold 128, the values below it (0, 100,
        // 127 and the last 0) turn black, which gives 1110_0001. At density 200, 128 also turns
        // black: its darkness of 127 doubles and leaves 1. The value 160 becomes 65, but 200 only
        // reaches 145, so the second row is 1111_1001.
        byte[] gray = {0, 100, (byte) 127, (byte) 128, (byte) 160, (byte) 200, (byte) 255, 0};
        // 1 is black, the leftmost pixel in the most significant bit
        assertArrayEquals(new byte[] {(byte) 0b1110_0001}, ImageProcessor.toMonochrome(gray, 8, 1, DitherMode.THRESHOLD, 128, 100));
        // density 200 doubles every pixel's darkness: 160 becomes 65, 200 becomes 145
        assertArrayEquals(new byte[] {(byte) 0b1111_1001}, ImageProcessor.toMonochrome(gray, 8, 1, DitherMode.THRESHOLD, 128, 200));

        // A flat field of 128 over 32 x 32 = 1024 pixels. Ordered dithering must blacken exactly
        // half, 512 dots. Error diffusion may drift, so it is only held within 16 of that count.
        byte[] midGray = new byte[32 * 32];
        Arrays.fill(midGray, (byte) 128);
        assertEquals(512, blackDots(ImageProcessor.toMonochrome(midGray, 32, 32, DitherMode.ORDERED, 128, 100)));
        byte[] diffused = ImageProcessor.toMonochrome(midGray, 32, 32, DitherMode.FLOYD_STEINBERG, 128, 100);
        assertTrue(Math.abs(blackDots(diffused) - 512) < 16);
    }

    @Test
    public void escPosCommandsAreSentAsTheyAreSpecified() {
        // The offsets below depend on the row size. Sixteen dots pack into 2 bytes per row, so the
        // first band carries 256 x 2 = 512 data bytes after the 13-byte prefix. The second band
        // carries 44 x 2 = 88 data bytes after its own 8-byte header.
        ReceiptBuilder builder = new ReceiptBuilder(CodePage.CP858);
        builder.initialize();
        // 300 rows of 16 dots: a band of 256 rows, then one of 44
        builder.printRaster(new byte[2 * 300], 16, 300);
        // The feed and the two cuts must be the last bytes written. The check takes everything
        // from the end of the second band's data to the end of the buffer. A feed of 300 appears
        // there as a single 255 byte.
        builder.feed(300);
        ReceiptBuilder.cutPaper(builder, false);
        ReceiptBuilder.cutPaper(builder, true);
        // Reads back everything the builder wrote. The cast holds only while its buffer is a
        // ByteArrayOutputStream.
        byte[] bytes = ((java.io.ByteArrayOutputStream) builder.buffer).toByteArray();
        assertArrayEquals(bytes(0x1B, 0x40, 0x1B, 0x74, 19, 0x1D, 0x76, 0x30, 0, 2, 0, 0, 1), Arrays.copyOfRange(bytes, 0, 13));
        assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0, 2, 0, 44, 0), Arrays.copyOfRange(bytes, 13 + 512, 13 + 520));
        assertArrayEquals(bytes(0x1B, 0x64, 255, 0x1D, 0x56, 1, 0x1D, 0x56, 0), Arrays.copyOfRange(bytes, 13 + 520 + 88, bytes.length));

        // The expected bytes show a GS_K level of 9 sent as 6 and -9 sent as -6. A DC2 level of 40
        // is sent as 31, and NONE writes nothing at all.
        assertArrayEquals(bytes(0x1D, 0x28, 0x4B, 2, 0, 0x31, 6), StreamUtils.encodeDarkness(DarknessMode.GS_K, 9));
        assertArrayEquals(bytes(0x1D, 0x28, 0x4B, 2, 0, 0x31, -6), StreamUtils.encodeDarkness(DarknessMode.GS_K, -9));
        assertArrayEquals(bytes(0x12, 0x23, 31), StreamUtils.encodeDarkness(DarknessMode.DC2, 40));
        assertArrayEquals(new byte[0], StreamUtils.encodeDarkness(DarknessMode.NONE, 5));
    }

    @Test
    public void pwgRasterTakesASupportedResolutionAndTheColourSpace() throws Exception {
        // Each case returns {dpi, width, height, bytes per line, colour space, colours}. On this
        // 1-inch page the width and height equal the dpi, and bytes per line is dpi times colours,
        // e.g. 300 x 3 = 900. Colour space 19 comes with 3 colours and 18 with 1.
        File pdf = squarePdf();
        // no resolution asked for: the highest the printer has in 150..300
        assertArrayEquals(new int[] {300, 300, 300, 300 * 3, 19, 3}, rasterHeader(pdf, List.of(100, 150, 300, 600), true, true, 0));
        // a supported resolution up to 300 is kept
        assertArrayEquals(new int[] {200, 200, 200, 200, 18, 1}, rasterHeader(pdf, List.of(200, 300), false, true, 200));
        // nothing usable: 300 dpi; colour only when the printer has it
        assertArrayEquals(new int[] {300, 300, 300, 300, 18, 1}, rasterHeader(pdf, List.of(100, 600), true, false, 600));
    }

    /** A 1 x 1 inch page whose top left quarter is black. */
    private static File squarePdf() throws Exception {
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(72, 72, 1).create());
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Thirty-six points is half the 72-point page, so the square fills the top left quarter
        // that rasterHeader probes.
        page.getCanvas().drawRect(0, 0, 36, 36, paint);
        return PrintUtils.writePdfToCache(RuntimeEnvironment.getApplication(), document, page, "square");
    }

    /**
     * Makes the raster as the IPP path does and reads it back: dpi, width, height, bytes per line,
     * colour space and colours of its one page, after checking the page's pixels.
     */
    private static int[] rasterHeader(File pdf, List<Integer> resolutions, boolean color, boolean colorSupported, int dpi) throws Exception {
        IppCapabilities capabilities = new IppCapabilities(List.of(), null, List.of("image/pwg-raster"), colorSupported, false,
                resolutions, List.of(), 1, false, null, List.of());
        PrintRequest request = new PrintRequest(pdf, JsonKt.printerConfigFromJson(new JSONObject("{\"id\":\"p\",\"protocol\":\"ipp\"}")),
                1, color, DuplexMode.NONE, 0, 0, dpi, "square");
        // Runs the coroutine body once, directly on this thread. The cast to File holds only
        // because the body returns its result without suspending.
        PrintCoroutine job = new PrintCoroutine(capabilities, request, new PrinterJobDriver(RuntimeEnvironment.getApplication()), null, 0);
        File raster = (File) ((PrintCoroutine) job.create((CoroutineScope) () -> EmptyCoroutineContext.INSTANCE, null)).invokeSuspend(Unit.INSTANCE);
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(raster.toPath()));
        // Deleted as soon as it is read, so a failing assertion below leaves no raster in the
        // cache.
        raster.delete();
        assertEquals("RaS2PwgRaster", new String(in.array(), 0, 13, "US-ASCII"));
        // The offsets count into the page header, which starts after the 4-byte sync word. Its
        // 1796 bytes are skipped further down to reach the line data.
        int resolution = in.getInt(4 + 276), width = in.getInt(4 + 372), height = in.getInt(4 + 376);
        int bytesPerLine = in.getInt(4 + 392), colours = in.getInt(4 + 420);
        int[] header = {resolution, width, height, bytesPerLine, in.getInt(4 + 400), colours};
        // Packbits lines: a repeat count, then runs (0..127: one pixel n + 1 times, else 257 - n pixels)
        in.position(4 + 1796);
        byte[][] rows = new byte[height][];
        for (int y = 0; y < height; ) {
            int repeat = (in.get() & 0xFF) + 1;
            ByteBuffer line = ByteBuffer.allocate(bytesPerLine);
            while (line.hasRemaining()) {
                int count = in.get() & 0xFF;
                // Holds either one pixel to repeat or a literal run of 257 - count pixels. Each
                // pixel is colours bytes wide.
                byte[] pixels = new byte[(count < 128 ? 1 : 257 - count) * colours];
                in.get(pixels);
                for (int n = count < 128 ? count + 1 : 1; n > 0; n--) line.put(pixels);
            }
            // The repeat count lets one decoded line fill several rows, so y advances by that
            // count rather than by one.
            for (; repeat > 0; repeat--) rows[y++] = line.array();
        }
        // No bytes may follow the last row. The two probes then check the square: a quarter of the
        // way in is black (0), and three quarters in is white (0xFF, read as -1).
        assertEquals(0, in.remaining());
        assertEquals(0, rows[height / 4][width / 4 * colours]);
        assertEquals(-1, rows[height * 3 / 4][width * 3 / 4 * colours]);
        return header;
    }

    private static int blackDots(byte[] bits) {
        int dots = 0;
        // Masking with 0xFF counts only the byte's 8 bits. Without it, a negative byte such as
        // 1110_0001 (-31) would sign-extend, and bitCount would return 28.
        for (byte b : bits) dots += Integer.bitCount(b & 0xFF);
        return dots;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        // Narrowing lets the expected values be written as unsigned ints: 255 becomes -1, while -6
        // stays -6.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }
}
