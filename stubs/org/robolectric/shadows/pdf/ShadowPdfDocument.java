// Stand-in: android.graphics.pdf.PdfDocument, whose native PDF writer is missing under
// Robolectric. Each page is drawn on a real bitmap (SCALE pixels per point) and PDFBox does
// the work of writing those bitmaps, one image per page, as a real PDF.
package org.robolectric.shadows.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Under this stub each finished page becomes one lossless raster image at SCALE pixels per point,
 * where Android's PdfDocument keeps the canvas drawing as PDF content. A null page passed to
 * finishPage throws IllegalStateException rather than IllegalArgumentException. The finished page
 * is not marked finished, so its canvas is not released.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  /** Bitmap pixels per PDF point (144 dpi), so that drawn text stays legible. */
  public static final int SCALE = 2;

  @RealObject private PdfDocument realDocument;
  private PDDocument pdf = new PDDocument();
  private PdfDocument.Page page;
  private Bitmap bitmap;

  @Implementation
  protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
    checkOpenWithNoPage();
    bitmap = Bitmap.createBitmap(
        info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(bitmap);
    canvas.scale(SCALE, SCALE);
    Rect content = info.getContentRect();
    canvas.clipRect(content);
    canvas.translate(content.left, content.top);
    page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
        ClassParameter.from(Canvas.class, canvas),
        ClassParameter.from(PdfDocument.PageInfo.class, info));
    return page;
  }

  @Implementation
  protected void finishPage(PdfDocument.Page finished) {
    if (pdf == null) {
      throw new IllegalStateException("document is closed!");
    }
    if (finished == null || finished != page) {
      throw new IllegalStateException("invalid page");
    }
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    int[] argb = new int[w * h];
    bitmap.getPixels(argb, 0, w, 0, 0, w, h);
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, w, h, argb, 0, w);
    PdfDocument.PageInfo info = page.getInfo();
    PDPage pdfPage = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
    pdf.addPage(pdfPage);
    try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
      content.drawImage(LosslessFactory.createFromImage(pdf, image),
          0, 0, info.getPageWidth(), info.getPageHeight());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    bitmap.recycle();
    bitmap = null;
    page = null;
  }

  @Implementation
  protected void writeTo(OutputStream out) throws IOException {
    checkOpenWithNoPage();
    // PDFBox closes the stream it saves to; the caller's stream must stay open.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    pdf.save(bytes);
    bytes.writeTo(out);
  }

  @Implementation
  protected void close() {
    if (page != null) {
      throw new IllegalStateException("Current page not finished!");
    }
    if (pdf != null) {
      try {
        pdf.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      pdf = null;
      // The real constructor opened its close guard; closing it here keeps it from reporting a leak.
      ((dalvik.system.CloseGuard) ReflectionHelpers.getField(realDocument, "mCloseGuard")).close();
    }
  }

  private void checkOpenWithNoPage() {
    if (pdf == null) {
      throw new IllegalStateException("document is closed!");
    }
    if (page != null) {
      throw new IllegalStateException("Current page not finished!");
    }
  }
}
