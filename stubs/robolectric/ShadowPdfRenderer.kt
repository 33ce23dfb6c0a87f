// Stand-in for the platform's PDF renderer under Robolectric (whose own PdfRenderer fails there): a shadow that reads
// the page count and each page's MediaBox from the PDF's own bytes (uncompressed page objects) and paints nothing.
package robolectric

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.io.FileInputStream
import java.io.IOException

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private var sizes = listOf<Pair<Int, Int>>()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("not a PDF")
        val objects = Regex("""\d+\s+\d+\s+obj\b(.*?)endobj""", RegexOption.DOT_MATCHES_ALL).findAll(text).map { it.groupValues[1] }.toList()
        val box = Regex("""/MediaBox\s*\[\s*([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s*]""")
        val pagesType = Regex("""/Type\s*/Pages\b""")
        val pageType = Regex("""/Type\s*/Page\b""")
        val inherited = objects.firstOrNull { pagesType.containsMatchIn(it) }?.let { box.find(it) }
        sizes = objects.filter { pageType.containsMatchIn(it) }.map { page ->
            val (x0, y0, x1, y1) = (box.find(page) ?: inherited ?: throw IOException("page without MediaBox")).destructured
            (x1.toFloat() - x0.toFloat()).toInt() to (y1.toFloat() - y0.toFloat()).toInt()
        }
    }

    @Implementation
    fun getPageCount(): Int = sizes.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        // A second page can be opened while one is still open, unlike the platform renderer, which
        // throws IllegalStateException then.
        require(index in sizes.indices) { "Invalid page index" }
        val page = Shadow.newInstance(PdfRenderer.Page::class.java, arrayOf(PdfRenderer::class.java, Int::class.javaPrimitiveType), arrayOf(renderer, index))
        Shadow.extract<ShadowPage>(page).size = sizes[index]
        return page
    }

    @Implementation
    fun close() {}

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        var size = 0 to 0

        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {}

        @Implementation
        fun getWidth(): Int = size.first

        @Implementation
        fun getHeight(): Int = size.second

        /**
         * Leaves the bitmap untouched, unlike the platform page, which draws the PDF content into
         * it.
         */
        @Implementation
        fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, renderMode: Int) {}

        @Implementation
        fun close() {}
    }
}
