/*
 * Keeps a read-only descriptor, and a PdfRenderer on it, for the object's whole life; close
 * releases the renderer before the descriptor it reads from.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.Closeable
import java.io.File

/** A PDF file opened for rendering. */
class PdfFile(file: File) : Closeable {
    private val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)

    @JvmField
    val renderer = try {
        PdfRenderer(descriptor)
    } catch (e: Exception) {
        // The descriptor is closed here because a constructor that throws leaves no object whose
        // close could be called.
        descriptor.close()
        throw e
    }

    /** Page [index] at [dpi] (PDF pages are measured in points, 72 to the inch) on white. */
    fun renderPage(index: Int, dpi: Int): Bitmap {
        renderer.openPage(index).use { page ->
            val width = (page.width * dpi / 72).coerceAtLeast(1)
            val height = (page.height * dpi / 72).coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
            return bitmap
        }
    }

    override fun close() {
        renderer.close()
        descriptor.close()
    }
}

/** A page size in points. */
data class PageSize(val width: Int, val height: Int)
