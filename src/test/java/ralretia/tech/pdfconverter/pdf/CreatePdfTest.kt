/*
 * Builds PDFs with CreatePdf from freshly drawn solid-colour images under native Robolectric
 * graphics and checks the output with PDFBox. PdfTestImages writes the images into the cache
 * directory and samples the colour of a rendered page. CreatePdfTest's create records the start
 * and finish callbacks in events and the success flag and path in result, which the tests read
 * straight after execute returns. The checks cover page count and order, page size, the kept
 * aspect ratio on the page colour, password encryption, and failure on unusable input.
 */
package ralretia.tech.pdfconverter.pdf

import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ralretia.tech.pdfconverter.pdf_lib.interfaces.OnPDFCreatedInterface
import ralretia.tech.pdfconverter.pdf_lib.model.ImageToPDFOptions
import ralretia.tech.pdfconverter.pdf_lib.model.PDFOptions
import ralretia.tech.pdfconverter.pdf_lib.util.CreatePdf

/** Solid-colour image files of different sizes and formats, and a PDF page's colour at a point. */
internal object PdfTestImages {
    /**
     * The cache directory holds both the source images and the PDFs written from them.
     */
    val dir: File get() = RuntimeEnvironment.getApplication().cacheDir

    fun make(name: String, width: Int, height: Int, color: Int, format: Bitmap.CompressFormat): String {
        val file = File(dir, name)
        // eraseColor fills every pixel with the single colour.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // Quality 100 applies to JPEG; PNG is lossless and ignores it.
        file.outputStream().use { bitmap.compress(format, 100, it) }
        return file.path
    }

    /** RGB of the rendered page at (fx, fy), given as fractions of the page size. */
    fun colorAt(doc: PDDocument, page: Int, fx: Float, fy: Float): Int {
        // 24 DPI is enough to sample flat colours; an A4 page of 595 pt renders about 198 px wide
        // (595 / 72 × 24).
        val image = PDFRenderer(doc).renderImageWithDPI(page, 24f)
        // The mask drops the alpha byte, leaving 0xRRGGBB.
        return image.getRGB((image.width * fx).toInt(), (image.height * fy).toInt()) and 0xFFFFFF
    }

    /** True when each channel is within 40 of the expected colour (JPEG shifts solid colours a little). */
    fun near(expected: Int, actual: Int) = (0..2).all {
        // Shifting by 0, 8 and 16 picks the blue, green and red bytes in turn.
        Math.abs((expected shr (it * 8) and 0xFF) - (actual shr (it * 8) and 0xFF)) <= 40
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreatePdfTest {

    /**
     * events accumulates over every create call in one test, while result is replaced by each
     * onPDFCreated.
     */
    private val events = ArrayList<String>()
    private var result: Pair<Boolean, String?>? = null

    private fun create(options: ImageToPDFOptions) {
        // The output directory ends with a separator; the PDF is written as the output name plus
        // ".pdf" in that directory.
        CreatePdf(options, PdfTestImages.dir.path + File.separator, object : OnPDFCreatedInterface {
            override fun onPDFCreationStarted() {
                events.add("started")
            }

            override fun onPDFCreated(success: Boolean, path: String?) {
                events.add("created")
                result = success to path
            }
        }).execute()
    }

    /**
     * Zero margins, ratio-keeping scaling, a yellow page background and quality "30" apply to
     * every document here.
     */
    private fun options(name: String, images: List<String>, size: String = PDFOptions.PAGE_SIZE_A4) =
        ImageToPDFOptions().apply {
            imagesUri = ArrayList(images)
            setMargins(0, 0, 0, 0)
            imageScaleType = "maintain_aspect_ratio"
            pageColor = Color.YELLOW
            pageSize = size
            qualityString = "30"
            outFileName = name
        }

    @Test
    fun onePagePerImageInOrder_atA4PortraitOrLandscape_imageKeepsRatioOnPageColour() {
        // Red is wide (300×200), green is tall (120×480) and blue is square, mixing PNG and JPEG
        // input.
        val images = listOf(
            PdfTestImages.make("red.png", 300, 200, Color.RED, Bitmap.CompressFormat.PNG),
            PdfTestImages.make("green.jpg", 120, 480, Color.GREEN, Bitmap.CompressFormat.JPEG),
            PdfTestImages.make("blue.png", 64, 64, Color.BLUE, Bitmap.CompressFormat.PNG)
        )
        // A4 is 595×842 points; landscape swaps the two.
        for ((size, width, height) in listOf(
            Triple(PDFOptions.PAGE_SIZE_A4, 595f, 842f),
            Triple(PDFOptions.PAGE_SIZE_A4_LANDSCAPE, 842f, 595f)
        )) {
            create(options("doc_$size", images, size))
            val path = PdfTestImages.dir.path + File.separator + "doc_$size.pdf"
            // Success must come with the exact expected path.
            assertEquals(true to path, result)
            PDDocument.load(File(path)).use { doc ->
                assertEquals(3, doc.numberOfPages)
                listOf(0xFF0000, 0x00FF00, 0x0000FF).forEachIndexed { i, colour ->
                    val box = doc.getPage(i).mediaBox
                    // The page dimensions are allowed a tolerance of 1 pt.
                    assertEquals(width, box.width, 1f)
                    assertEquals(height, box.height, 1f)
                    // Each page's centre carries its image's colour, in input order.
                    assertTrue("page $i centre", PdfTestImages.near(colour, PdfTestImages.colorAt(doc, i, 0.5f, 0.5f)))
                }
                // The wide red image is not stretched in portrait: the page colour shows above it.
                if (size == PDFOptions.PAGE_SIZE_A4) {
                    // 300×200 scaled to 595 pt wide is about 397 pt tall, which leaves about 222
                    // pt above and below on an 842 pt page. A point 5% from the top (about 42 pt)
                    // therefore shows the yellow page colour.
                    assertTrue(PdfTestImages.near(0xFFFF00, PdfTestImages.colorAt(doc, 0, 0.5f, 0.05f)))
                }
            }
        }
        // Each of the two page sizes gives one started/created pair, in that order.
        assertEquals(listOf("started", "created", "started", "created"), events)
    }

    @Test
    fun passwordProtectedFileOpensOnlyWithUserOrOwnerPassword() {
        // The same image given twice yields two pages.
        val image = PdfTestImages.make("pw.jpg", 200, 100, Color.RED, Bitmap.CompressFormat.JPEG)
        create(options("locked", listOf(image, image)).apply {
            passwordProtected = true
            password = "secret"
            // masterPwd acts as the owner password, as the owner-permission check at the end
            // shows.
            masterPwd = "PDF Converter"
        })
        val file = File(result!!.second!!)
        // Loading without a password must throw InvalidPasswordException; fail is reached only if
        // the file opened.
        try {
            PDDocument.load(file).close()
            fail("opened without password")
        } catch (e: InvalidPasswordException) {
        }
        try {
            PDDocument.load(file, "wrong").close()
            fail("opened with a wrong password")
        } catch (e: InvalidPasswordException) {
        }
        // The user password opens the document but, unlike the master password, is not checked for
        // owner rights.
        PDDocument.load(file, "secret").use { assertEquals(2, it.numberOfPages) }
        PDDocument.load(file, "PDF Converter").use { assertTrue(it.currentAccessPermission.isOwnerPermission) }
    }

    @Test
    fun unreadableImageEndsInFailureAndLeavesNoFile() {
        val good = PdfTestImages.make("good.png", 50, 50, Color.RED, Bitmap.CompressFormat.PNG)
        // A text file with a .jpg name, which cannot be decoded as an image.
        val notImage = File(PdfTestImages.dir, "notes.jpg").apply { writeText("not an image") }.path
        // The second bad input is a path to a file that does not exist.
        for (bad in listOf(notImage, PdfTestImages.dir.path + "/missing.png")) {
            // Cleared so that the first round's result cannot satisfy the second round's checks.
            result = null
            create(options("broken", listOf(good, bad)))
            assertEquals(false, result!!.first)
            assertNull(result!!.second)
            // A failed run leaves no partial PDF behind.
            assertFalse(File(PdfTestImages.dir, "broken.pdf").exists())
        }
    }
}
