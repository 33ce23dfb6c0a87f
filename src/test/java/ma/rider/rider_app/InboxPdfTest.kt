package ma.rider.rider_app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class InboxPdfTest {
    private val activity = launch().also {
        File(it.cacheDir, "inbox").apply { mkdirs() }.resolve("message-1.pdf").writeText(
            """
            %PDF-1.4
            1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj
            2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj
            3 0 obj << /Type /Page /Parent 2 0 R >> endobj
            4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] >> endobj
            trailer << /Root 1 0 R >>
            %%EOF
            """.trimIndent()
        )
    }

    @Test
    fun `an inbox pdf opens in a viewer`() {
        assertEquals(true, activity.call(3, "openPdf", "file" to "message-1.pdf").value)
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals("application/pdf", viewer.type)
        assertEquals("content://ma.rider.rider_app.updates/inbox/message-1.pdf", viewer.dataString)
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun `a page renders to a png of the clamped width in the page's proportions`() {
        fun render(page: Int, width: Int): Map<*, *> =
            activity.call(3, "renderPdfPage", "file" to "message-1.pdf", "page" to page, "width" to width).value as Map<*, *>
        val png = ByteBuffer.wrap(render(1, 2000)["bytes"] as ByteArray)
        assertEquals(0x89504E47.toInt(), png.getInt(0))
        assertEquals(1440, png.getInt(16))
        assertEquals((595 * (1440f / 842)).toInt(), png.getInt(20))
        val first = render(0, 200)
        assertEquals(2, first["pageCount"])
        assertEquals(360 to 465, ByteBuffer.wrap(first["bytes"] as ByteArray).let { it.getInt(16) to it.getInt(20) })
    }

    @Test
    fun `a bad page, name or file is refused`() {
        val page = activity.call(3, "renderPdfPage", "file" to "message-1.pdf", "page" to 2)
        assertEquals("OPEN_PDF" to "Page invalide", page.error to page.message)
        assertEquals("Fichier invalide", activity.call(3, "openPdf", "file" to "../message-1.pdf").message)
        assertEquals("Fichier introuvable", activity.call(3, "unknown", "file" to "message-2.pdf").message)
    }
}
