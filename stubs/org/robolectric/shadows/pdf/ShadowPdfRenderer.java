// Stand-in: android.graphics.pdf.PdfRenderer, whose native PDF engine is missing under
// Robolectric. PDFBox does the work: it parses the document read from the descriptor and
// rasterizes a page into the destination Bitmap.
package org.robolectric.shadows.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * PDFBox parses and rasterizes the document here. Unlike Android's PdfRenderer, close() leaves the
 * file descriptor open, and several pages may be open at once. The render mode and the bitmap's
 * config go unchecked, and calls made after close() are not refused with IllegalStateException.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  private PDDocument pdf;
  private PDFRenderer renderer;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    // Read the whole file from its start; the stream is left open, as the caller owns the fd.
    FileInputStream in = new FileInputStream(input.getFileDescriptor());
    in.getChannel().position(0);
    pdf = PDDocument.load(in.readAllBytes());
    renderer = new PDFRenderer(pdf);
  }

  @Implementation
  protected int getPageCount() {
    return pdf.getNumberOfPages();
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    if (index < 0 || index >= pdf.getNumberOfPages()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
        ClassParameter.from(PdfRenderer.class, realRenderer),
        ClassParameter.from(int.class, index));
  }

  @Implementation
  protected void close() {
    try {
      pdf.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Stand-in for PdfRenderer.Page: size in points, and rendering through PDFBox. */
  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private ShadowPdfRenderer owner;
    private int index;
    private float width;
    private float height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      this.owner = Shadow.extract(renderer);
      this.index = index;
      PDPage page = owner.pdf.getPage(index);
      PDRectangle box = page.getCropBox();
      boolean turned = page.getRotation() % 180 != 0;
      width = turned ? box.getHeight() : box.getWidth();
      height = turned ? box.getWidth() : box.getHeight();
    }

    @Implementation
    protected int getWidth() {
      return (int) width;
    }

    @Implementation
    protected int getHeight() {
      return (int) height;
    }

    /** Draws the page on white inside destClip (default: all of dest), filling it unless transform is given. */
    @Implementation
    protected void render(Bitmap dest, Rect destClip, Matrix transform, int renderMode) {
      int w = dest.getWidth();
      int h = dest.getHeight();
      Rect clip = destClip != null ? destClip : new Rect(0, 0, w, h);
      int[] argb = new int[w * h];
      dest.getPixels(argb, 0, w, 0, 0, w, h);
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      image.setRGB(0, 0, w, h, argb, 0, w);
      Graphics2D g = image.createGraphics();
      try {
        g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        g.setBackground(Color.WHITE);
        g.clearRect(clip.left, clip.top, clip.width(), clip.height());
        if (transform != null) {
          float[] m = new float[9];
          transform.getValues(m);
          g.transform(new AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]));
        } else {
          g.translate(clip.left, clip.top);
          g.scale(clip.width() / width, clip.height() / height);
        }
        owner.renderer.renderPageToGraphics(index, g);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      } finally {
        g.dispose();
      }
      image.getRGB(0, 0, w, h, argb, 0, w);
      dest.setPixels(argb, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void close() {
      // Nothing to release: the page is only an index into the renderer's PDFBox document.
    }
  }
}
