/*
 * Runs PdfExportViewModel.exportPDF under Robolectric with native graphics, so JPEG and PNG
 * bitmaps are really encoded and decoded. The export helper starts the asynchronous export and
 * then pumps the main looper until one of its two callbacks fires. The test then opens the written
 * file with PDFBox and checks the page count, the page width and the colour at the centre of each
 * page. The orientation preference is state shared between the two exports: it must be written
 * through prefUtil before the second export for that export to come out portrait.
 */
package ralretia.tech.pdfconverter.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import org.robolectric.RuntimeEnvironment
import com.bumptech.glide.Glide
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery
import ralretia.tech.pdfconverter.framework.presentation.common.PdfExportViewModel
import ralretia.tech.pdfconverter.util.PrefUtil

/** The app's export: exportPDF compresses the chosen images and writes the PDF into the saved-files folder. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfExportViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("test_prefs", Context.MODE_PRIVATE)
    /**
     * The PrefUtil gets its editor from the same SharedPreferences it reads, so the orientation
     * written later in the test is the value the view model sees when it exports.
     */
    private val prefUtil = PrefUtil(prefs, prefs.edit())
    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test gets its own
     * view model and savedPath.
     */
    private val viewModel = PdfExportViewModel(SavedStateHandle(), context, prefUtil, Glide.with(context))

    /**
     * Every image gets the same fixed values 1 and 0. The size is read from disk when preview is
     * called, so the file must already exist by then.
     */
    private fun preview(path: String) =
        ImagePreview(ImageGallery(1, 0, Uri.fromFile(File(path)), path, File(path).length()))

    /** Runs exportPDF and waits for its callback; returns the saved path, or null after onFail. */
    private fun export(paths: List<String>, name: String, password: String): Pair<String, String>? {
        // outcome is set only by the success callback, so a null return after the wait means
        // onFail ran.
        var outcome: Pair<String, String>? = null
        var done = false
        // Both callbacks set done, which ends the wait. On success, outcome pairs the saved PDF
        // path with the path reported for the first image.
        viewModel.exportPDF(ArrayList(paths.map(::preview)), name, password, 2,
            { path, firstImage -> outcome = path to firstImage; done = true }, { done = true })
        // The wait is capped at 30 seconds of wall-clock time. Each round runs whatever is posted
        // to the main looper and then sleeps 20 ms, giving background work time to progress.
        val end = System.currentTimeMillis() + 30_000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A timeout fails the test here instead of returning null, so null can only mean that
        // onFail ran.
        assertTrue("export finished", done)
        return outcome
    }

    @Test
    fun exportWritesPagesInOrderToSavedFolder_landscapeByDefault_portraitWhenSet_withPassword() {
        val images = listOf(
            PdfTestImages.make("a.jpg", 400, 300, Color.BLUE, Bitmap.CompressFormat.JPEG),
            PdfTestImages.make("b.png", 150, 250, Color.RED, Bitmap.CompressFormat.PNG)
        )
        val (landscape, firstImage) = export(images, "wide", "")!!
        // The PDF is named after the requested name plus ".pdf" and is placed directly in
        // viewModel.savedPath.
        assertEquals(File(viewModel.savedPath, "wide.pdf").path, landscape)
        assertTrue(File(firstImage).exists())
        PDDocument.load(File(landscape)).use { doc ->
            assertEquals(2, doc.numberOfPages)
            // A page width of 842 (within 1 point) is the landscape default. The portrait export
            // below expects 595.
            assertEquals(842f, doc.getPage(0).mediaBox.width, 1f)
            // The first page is blue and the second red, matching a.jpg and then b.png, so the
            // pages follow the list order.
            assertTrue(PdfTestImages.near(0x0000FF, PdfTestImages.colorAt(doc, 0, 0.5f, 0.5f)))
            assertTrue(PdfTestImages.near(0xFF0000, PdfTestImages.colorAt(doc, 1, 0.5f, 0.5f)))
        }

        prefUtil.orientation = PrefUtil.ORIENTATION_VERTICAL
        // With the list reversed, the red PNG becomes page 0, which is what the portrait check
        // samples.
        val portrait = export(images.reversed(), "tall", "1234")!!.first
        // A load without the password must throw InvalidPasswordException. The empty catch is the
        // passing path, and fail runs only if the load succeeds.
        try {
            PDDocument.load(File(portrait)).close()
            fail("opened without password")
        } catch (e: InvalidPasswordException) {
        }
        PDDocument.load(File(portrait), "1234").use { doc ->
            assertEquals(2, doc.numberOfPages)
            assertEquals(595f, doc.getPage(0).mediaBox.width, 1f)
            assertTrue(PdfTestImages.near(0xFF0000, PdfTestImages.colorAt(doc, 0, 0.5f, 0.5f)))
        }
    }
}
