/*
 * Turns a list of image files into one PDF with the com.lowagie library. Each image is decoded,
 * recompressed to JPEG, scaled into the margin box and centred on its own page over a filled
 * background. execute wraps writePdf so that any exception gives a failed result and removes the
 * partial file. loadImage runs per page and recycles its bitmap, so only one decoded bitmap is
 * held at a time.
 */
package ralretia.tech.pdfconverter.pdf_lib.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import com.lowagie.text.Document
import com.lowagie.text.Image
import com.lowagie.text.PageSize
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.PdfWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import ralretia.tech.pdfconverter.pdf_lib.interfaces.OnPDFCreatedInterface
import ralretia.tech.pdfconverter.pdf_lib.model.ImageToPDFOptions
import ralretia.tech.pdfconverter.pdf_lib.model.PDFOptions

/**
 * Writes `<homePath><outFileName>.pdf` with one page per image of [options], in order. [execute] runs
 * on the calling thread and reports through [listener]: started, then the result with the path, or
 * false and null when any image cannot be read or the file cannot be written.
 */
class CreatePdf(
    private val options: ImageToPDFOptions,
    private val homePath: String,
    private val listener: OnPDFCreatedInterface
) {
    companion object {
        private const val TAG = "CreatePdf"
        private const val MAINTAIN_ASPECT_RATIO = "maintain_aspect_ratio"
    }

    fun execute() {
        listener.onPDFCreationStarted()
        // homePath is joined with no separator, so it must end with one. A null outFileName yields
        // the name "null.pdf".
        val file = File("$homePath${options.outFileName}.pdf")
        val success = try {
            writePdf(file)
            true
        } catch (e: Exception) {
            Log.e(TAG, "execute: $e")
            // use has already closed the stream when the exception lands here, so the half-written
            // file can be removed. If the file was never created, delete just returns false.
            file.delete()
            false
        }
        listener.onPDFCreated(success, if (success) file.path else null)
    }

    /**
     * Worked quality: "25" gives 100 - 25 = 75; null, blank or non-numeric text gives 100; "150"
     * is clamped to 100 and gives 0.
     */
    private fun writePdf(file: File) {
        // Swapping A4's sides makes landscape: 842 x 595 points instead of 595 x 842.
        val pageSize = if (options.pageSize == PDFOptions.PAGE_SIZE_A4_LANDSCAPE) {
            Rectangle(PageSize.A4.height, PageSize.A4.width)
        } else {
            PageSize.A4
        }
        // qualityString is the amount of compression in percent, so the JPEG quality is the rest.
        val jpegQuality = 100 - (options.qualityString?.trim()?.toIntOrNull() ?: 0).coerceIn(0, 100)
        val document = Document(
            pageSize,
            options.marginLeft.toFloat(), options.marginRight.toFloat(),
            options.marginTop.toFloat(), options.marginBottom.toFloat()
        )
        FileOutputStream(file).use { out ->
            val writer = PdfWriter.getInstance(document, out)
            if (options.passwordProtected) {
                // Encryption must be set before document.open(). The file then allows printing and
                // copying only, under 128-bit AES.
                writer.setEncryption(
                    options.password?.toByteArray(),
                    options.masterPwd?.toByteArray(),
                    PdfWriter.ALLOW_PRINTING or PdfWriter.ALLOW_COPY,
                    PdfWriter.ENCRYPTION_AES_128
                )
            }
            document.open()
            options.imagesUri.forEachIndexed { index, path ->
                val image = loadImage(path, jpegQuality)
                // The first image uses the page that open() created, and each later image starts a
                // new page, so N images give N pages.
                if (index > 0) document.newPage()
                // directContentUnder draws beneath the image. saveState and restoreState keep the
                // fill colour from affecting later drawing.
                writer.directContentUnder.apply {
                    saveState()
                    setRGBColorFill(
                        Color.red(options.pageColor), Color.green(options.pageColor),
                        Color.blue(options.pageColor)
                    )
                    rectangle(0f, 0f, pageSize.width, pageSize.height)
                    fill()
                    restoreState()
                }
                val border = options.borderWidth.toFloat()
                // Worked: A4 portrait with 20-point margins and a 5-point border gives a box of
                // 595 - 40 - 10 = 545 by 842 - 40 - 10 = 792 points.
                val boxWidth = pageSize.width - document.leftMargin() - document.rightMargin() - 2 * border
                val boxHeight = pageSize.height - document.topMargin() - document.bottomMargin() - 2 * border
                // scaleToFit keeps proportions, so one side may come out short of the box.
                // scaleAbsolute fills the box exactly and can distort the image.
                if (options.imageScaleType == MAINTAIN_ASPECT_RATIO) {
                    image.scaleToFit(boxWidth, boxHeight)
                } else {
                    image.scaleAbsolute(boxWidth, boxHeight)
                }
                if (border > 0) {
                    image.border = Rectangle.BOX
                    image.borderWidth = border
                }
                // Centres the scaled image in the box. A 545-wide box and a 400-wide image leave
                // (545 - 400) / 2 = 72.5 on each side, added after the left margin and border.
                image.setAbsolutePosition(
                    document.leftMargin() + border + (boxWidth - image.scaledWidth) / 2,
                    document.bottomMargin() + border + (boxHeight - image.scaledHeight) / 2
                )
                // Because the image has an absolute position, it is drawn at those coordinates
                // instead of flowing with the text.
                document.add(image)
            }
            // close() completes the PDF and runs before use closes the stream. When an exception
            // skips it, use still closes the stream.
            document.close()
        }
    }

    /** Decodes the image file and turns it into a JPEG of the given quality; throws if it cannot be read. */
    private fun loadImage(path: String, jpegQuality: Int): Image {
        // decodeFile returns null for a missing or undecodable file. The exception thrown here
        // reaches execute, which reports failure.
        val bitmap = BitmapFactory.decodeFile(path)
            ?: throw IllegalArgumentException("cannot read image $path")
        val bytes = ByteArrayOutputStream().use {
            // Every image is re-encoded as JPEG, even a PNG, so any transparency is lost and
            // quality 100 still recompresses.
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it)
            it.toByteArray()
        }
        // Only the JPEG bytes are needed after this, so the bitmap is freed before the next page
        // is decoded.
        bitmap.recycle()
        return Image.getInstance(bytes)
    }
}
