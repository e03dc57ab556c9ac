/*
 * Runs one of two suspending print jobs chosen by caseIndex, with source, options and payload
 * typed per case. Case 0 renders every page of a PDF into a PWG raster temp file and returns that
 * File; case 1 POSTs an IPP request body, optionally followed by a document file, and returns the
 * parsed IppMessage. create copies the three inputs into a fresh instance bound to the given
 * scope, and invoke runs that copy from its start, so scope is set only on those copies. Checked
 * exceptions leave invokeSuspend unwrapped through sneakyThrow.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class PrintCoroutine extends Continuation2 implements Function2 {
    /**
     * Set by create; read as the CoroutineScope whose context is checked for cancellation.
     */
    public Object scope;
    public final int caseIndex;
    public final Object source;
    public final Object options;
    public final Object payload;

    public PrintCoroutine(Object source, Object options, Object payload, Continuation delegate, int caseIndex) {
        super(delegate);
        this.caseIndex = caseIndex;
        this.source = source;
        this.options = options;
        this.payload = payload;
    }

    @Override
    public final Continuation create(Object scope, Continuation delegate) {
        // Case 0 expects IppCapabilities, PrintRequest and PrinterJobDriver; any other index
        // expects IppPrintClient, a File that may be null, and the IPP body bytes, and the casts
        // fail early on wrong types.
        return switch (caseIndex) {
            case 0 -> {
                PrintCoroutine instance = new PrintCoroutine((IppCapabilities) source, (PrintRequest) options, (PrinterJobDriver) payload, delegate, 0);
                instance.scope = scope;
                yield instance;
            }
            default -> {
                PrintCoroutine instance = new PrintCoroutine((IppPrintClient) source, (File) options, (byte[]) payload, delegate, 1);
                instance.scope = scope;
                yield instance;
            }
        };
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return switch (caseIndex) {
            case 0 -> ((PrintCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default -> ((PrintCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        };
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (caseIndex) {
                case 0 -> {
                    PrinterJobDriver driver = (PrinterJobDriver) payload;
                    CoroutineScope coroutineScope = (CoroutineScope) scope;
                    PrintUtils.unwrapThrowable(result);
                    IppCapabilities capabilities = (IppCapabilities) source;
                    List resolutions = capabilities.resolutionsDpi;
                    PrintRequest request = (PrintRequest) options;
                    int dpi = request.resolutionDpi;
                    // Unsupported or too high resolution: use the highest supported one in 150..300, else 300
                    if (!resolutions.contains(dpi) || dpi > 300) {
                        ArrayList candidates = new ArrayList<>();
                        Iterator iterator = resolutions.iterator();
                        while (iterator.hasNext()) {
                            Object candidate = iterator.next();
                            int value = ((Number) candidate).intValue();
                            // Bounds are inclusive: 150 and 300 both qualify.
                            if (150 <= value && value < 301) {
                                candidates.add(candidate);
                            }
                        }
                        Iterator candidateIterator = candidates.iterator();
                        Comparable max;
                        if (!candidateIterator.hasNext()) {
                            max = null;
                        } else {
                            max = (Comparable) candidateIterator.next();
                            while (candidateIterator.hasNext()) {
                                Comparable next = (Comparable) candidateIterator.next();
                                if (max.compareTo(next) < 0) {
                                    max = next;
                                }
                            }
                        }
                        Integer best = (Integer) max;
                        // For supported [150, 300, 600] and a request of 600, the candidates are
                        // 150 and 300, so 300 is used; with only [600, 1200] there is no candidate
                        // and the fallback 300 applies. A supported request at or below 300, such
                        // as 200 in [200, 300], is kept.
                        dpi = best != null ? best : 300;
                    }
                    // Colour output needs both the request and the printer to allow it; otherwise
                    // pages are sent as grayscale.
                    RasterColorSpace colorSpace = request.color && capabilities.colorSupported ? RasterColorSpace.SRGB : RasterColorSpace.SGRAY;
                    // The temp file lives in the driver's cache directory; on success the caller
                    // owns it, while any failure below deletes it.
                    File rasterFile = File.createTempFile("pwg", ".ras", driver.context.getCacheDir());
                    try {
                        PdfFile document = new PdfFile(request.file);
                        try {
                            // A 64 KiB buffer keeps the many small raster writes from each
                            // reaching the file.
                            BufferedOutputStream rasterOutputStream = new BufferedOutputStream(new FileOutputStream(Objects.requireNonNull(rasterFile)), 65536);
                            try {
                                // The magic header is written once, before the first page, and
                                // every page follows it in order.
                                rasterOutputStream.write(PwgRasterWriter.MAGIC);
                                int pageCount = document.renderer.getPageCount();
                                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                                    // Checked before each page, so cancelling the scope stops
                                    // rendering between pages and the outer handler removes the
                                    // temp file.
                                    Endpoints.ensureActive(coroutineScope.getCoroutineContext());
                                    // Rendered at the chosen dpi, so the bitmap size grows with
                                    // it; each bitmap is recycled before the next page is
                                    // rendered.
                                    Bitmap page = document.renderPage(pageIndex, dpi);
                                    try {
                                        int width = page.getWidth();
                                        int height = page.getHeight();
                                        byte[] pixels;
                                        if (colorSpace == RasterColorSpace.SGRAY) {
                                            pixels = PrintUtils.toGrayscaleBytes(page);
                                        } else {
                                            // Pack ARGB pixels into RGB triplets, row by row
                                            pixels = new byte[width * height * 3];
                                            int[] row = new int[width];
                                            int offset = 0;
                                            for (int y = 0; y < height; y++) {
                                                // Reading one row at a time reuses a single int
                                                // array of width entries instead of copying the
                                                // whole bitmap.
                                                page.getPixels(row, 0, width, 0, y, width, 1);
                                                for (int x = 0; x < width; x++) {
                                                    int pixel = row[x];
                                                    // Alpha is dropped: 0xFF102030 becomes the bytes
                                                    // 0x10, 0x20, 0x30.
                                                    pixels[offset] = (byte) (pixel >> 16);
                                                    pixels[offset + 1] = (byte) (pixel >> 8);
                                                    pixels[offset + 2] = (byte) pixel;
                                                    offset += 3;
                                                }
                                            }
                                        }
                                        DuplexMode duplexMode = request.duplex;
                                        // Duplex is on for any mode other than NONE; only
                                        // SHORT_EDGE sets the second flag, so LONG_EDGE prints
                                        // duplex without it.
                                        PwgRasterWriter.writeRasterPage(rasterOutputStream, pixels, page.getWidth(), page.getHeight(), dpi, colorSpace,
                                                duplexMode != DuplexMode.NONE, duplexMode == DuplexMode.SHORT_EDGE);
                                    } finally {
                                        // Recycled even when conversion or writing fails.
                                        page.recycle();
                                    }
                                }
                            } catch (Throwable e) {
                                // Closes the stream with the failure as context, then rethrows so
                                // the document and temp-file handlers also run.
                                ObjectUtils.closeFinally(rasterOutputStream, e);
                                throw e;
                            }
                            // On success the stream is closed, flushing the buffer, before the
                            // document is closed and the file returned.
                            rasterOutputStream.close();
                        } catch (Throwable e) {
                            Endpoints.closeFinally(document, e);
                            throw e;
                        }
                        Endpoints.closeFinally(document, null);
                        return rasterFile;
                    } catch (Throwable e) {
                        // Any failure, including cancellation, removes the partial raster so no
                        // half-written file stays in the cache.
                        rasterFile.delete();
                        throw e;
                    }
                }
                default -> {
                    byte[] body = (byte[]) payload;
                    File document = (File) options;
                    CoroutineScope coroutineScope = (CoroutineScope) scope;
                    PrintUtils.unwrapThrowable(result);
                    IppPrintClient client = (IppPrintClient) source;
                    int timeout = client.timeout;
                    int port = client.port;
                    String host = client.host;
                    // The URL is scheme, host, port and path concatenated, with https only when
                    // secure is set, so the path must begin with a slash to form a valid URL.
                    String url = (client.secure ? "https" : "http") + "://" + host + ":" + port + client.path;
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Self-signed certificates are accepted only for HTTPS connections and
                        // only when the client allows them.
                        if (urlConnection instanceof HttpsURLConnection && client.allowSelfSigned) {
                            IppPrintClient.trustSelfSigned(client, (HttpsURLConnection) urlConnection);
                        }
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoOutput(true);
                        urlConnection.setConnectTimeout(timeout);
                        // A document upload waits up to 60000 ms for the response; a bare request
                        // uses the client timeout for reads as well as for connecting.
                        urlConnection.setReadTimeout(document != null ? 60000 : timeout);
                        // With redirects off, a 3xx response is reported as a non-200
                        // HttpException instead of being followed.
                        urlConnection.setInstanceFollowRedirects(false);
                        urlConnection.setRequestProperty("Content-Type", "application/ipp");
                        urlConnection.setRequestProperty("Accept", "application/ipp");
                        urlConnection.setRequestProperty("User-Agent", "KTPrintService/1.0");
                        long length = document != null ? document.length() : 0L;
                        // Fixed-length streaming sends the Content-Length up front, so exactly
                        // body.length plus the file length bytes must be written, or the request
                        // fails.
                        urlConnection.setFixedLengthStreamingMode(body.length + length);
                        OutputStream out = urlConnection.getOutputStream();
                        try {
                            // The IPP body always precedes the document bytes.
                            out.write(body);
                            if (document != null) {
                                FileInputStream fileInputStream = new FileInputStream(document);
                                try {
                                    // Copies in 32 KiB chunks, checking for cancellation before
                                    // each read.
                                    byte[] buffer = new byte[32768];
                                    while (true) {
                                        Endpoints.ensureActive(coroutineScope.getCoroutineContext());
                                        int read = fileInputStream.read(buffer);
                                        if (read < 0) {
                                            break;
                                        }
                                        out.write(buffer, 0, read);
                                    }
                                } catch (Throwable e) {
                                    ObjectUtils.closeFinally(fileInputStream, e);
                                    throw e;
                                }
                                fileInputStream.close();
                            }
                        } catch (Throwable e) {
                            ObjectUtils.closeFinally(out, e);
                            throw e;
                        }
                        // The output stream is closed before the response code is read, which
                        // completes the request.
                        ObjectUtils.closeFinally(out, null);
                        int responseCode = urlConnection.getResponseCode();
                        // 426 gets a hint to enable the secure option, 401 and 403 get an
                        // authentication message, and any other non-200 code gets a generic one.
                        if (responseCode == 426) {
                            throw new HttpException("This printer requires a secure connection (IPPS). Enable \"Secure\" and retry.", responseCode, 0, null, 12);
                        }
                        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            throw new HttpException("The printer requires authentication, which is not supported.", responseCode, 0, null, 12);
                        }
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            throw new HttpException("Printer returned HTTP " + responseCode, responseCode, 0, null, 12);
                        }
                        InputStream inStream = urlConnection.getInputStream();
                        IppMessage message;
                        try {
                            inStream.getClass();
                            // The response body is parsed as one IPP message, and the stream is
                            // closed before it is returned.
                            message = Timeouts.readMessage(inStream);
                        } catch (Throwable e) {
                            ObjectUtils.closeFinally(inStream, e);
                            throw e;
                        }
                        ObjectUtils.closeFinally(inStream, null);
                        return message;
                    } catch (SocketTimeoutException socketTimeoutException) {
                        throw new HttpException("Printer at " + host + ":" + port + " did not respond in time", 0, 0, socketTimeoutException, 6);
                    } catch (HttpException httpException) {
                        throw httpException;
                    } catch (SSLException sslException) {
                        throw new HttpException("Secure connection failed (" + sslException.getMessage() + "). If the printer uses a self-signed certificate, enable \"Trust self-signed certificate\" for this printer.", 0, 0, sslException, 6);
                    } catch (IOException iOException) {
                        throw new HttpException("Cannot reach printer at " + host + ":" + port + " (" + iOException.getMessage() + ")", 0, 0, iOException, 6);
                    } finally {
                        // Runs on every exit path, releasing the connection whether the call
                        // succeeded or failed.
                        urlConnection.disconnect();
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The unchecked cast rethrows a checked Throwable without declaring it; the RuntimeException
     * return type only lets callers write throw, since the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
