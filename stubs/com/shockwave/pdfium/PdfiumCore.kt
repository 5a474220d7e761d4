// Stand-in for pdfium-android's com.shockwave.pdfium.PdfiumCore: the native PDFium renderer cannot run
// on the JVM, so documents are opened (with their password) and real pages rendered with PDFBox, and the
// pixels are copied into the android Bitmap. A bad file or password throws an IOException.
package com.shockwave.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.FileInputStream
import java.io.IOException
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter
import org.apache.pdfbox.rendering.PDFRenderer

/**
 * The context is ignored here, while pdfium-android's PdfiumCore reads the screen density from it.
 */
class PdfiumCore(context: Context) {

    init {
        System.setProperty("java.awt.headless", "true")
    }

    @Throws(IOException::class)
    fun newDocument(fd: ParcelFileDescriptor): PdfDocument = newDocument(fd, null)

    @Throws(IOException::class)
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument {
        // The stream is not closed here: closing it would close the caller's descriptor, which
        // closeDocument closes instead.
        val bytes = FileInputStream(fd.fileDescriptor).readBytes()
        return PdfDocument(PDDocument.load(bytes, password ?: ""), fd)
    }

    fun getPageCount(doc: PdfDocument): Int = doc.document.numberOfPages

    /**
     * This only checks that the page exists and returns its index. pdfium-android returns a native
     * page handle that its later page calls look up. Here the size and render calls need no
     * openPage first.
     */
    fun openPage(doc: PdfDocument, pageIndex: Int): Long {
        doc.document.getPage(pageIndex)
        return pageIndex.toLong()
    }

    fun getPageWidthPoint(doc: PdfDocument, index: Int): Int =
        pageSize(doc.document.getPage(index)).first

    fun getPageHeightPoint(doc: PdfDocument, index: Int): Int =
        pageSize(doc.document.getPage(index)).second

    /**
     * Draws page [pageIndex] scaled to [drawSizeX] x [drawSizeY] pixels with its top-left corner at
     * ([startX], [startY]) of [bitmap] (white background); the part outside the bitmap is dropped.
     */
    @JvmOverloads
    fun renderPageBitmap(
        doc: PdfDocument, bitmap: Bitmap, pageIndex: Int,
        startX: Int, startY: Int, drawSizeX: Int, drawSizeY: Int, renderAnnot: Boolean = false
    ) {
        val (pageWidth, pageHeight) = pageSize(doc.document.getPage(pageIndex))
        val image = BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        try {
            // PDFBox clears the page area with the background colour before drawing on it.
            graphics.background = Color.WHITE
            graphics.clearRect(0, 0, drawSizeX, drawSizeY)
            val renderer = PDFRenderer(doc.document)
            if (!renderAnnot) renderer.annotationsFilter = AnnotationFilter { false }
            renderer.renderPageToGraphics(
                pageIndex, graphics,
                drawSizeX.toFloat() / pageWidth, drawSizeY.toFloat() / pageHeight
            )
        } finally {
            graphics.dispose()
        }
        val left = maxOf(startX, 0)
        val top = maxOf(startY, 0)
        val width = minOf(startX + drawSizeX, bitmap.width) - left
        val height = minOf(startY + drawSizeY, bitmap.height) - top
        if (width <= 0 || height <= 0) return
        val pixels = IntArray(width * height)
        image.getRGB(left - startX, top - startY, width, height, pixels, 0, width)
        bitmap.setPixels(pixels, 0, width, left, top, width, height)
    }

    fun closeDocument(doc: PdfDocument) {
        doc.document.close()
        doc.parcelFileDescriptor.close()
    }

    /** Page size in points as shown, i.e. with the page's rotation applied. */
    private fun pageSize(page: PDPage): Pair<Int, Int> {
        val box = page.cropBox
        val w = Math.round(box.width)
        val h = Math.round(box.height)
        return if (page.rotation % 180 != 0) Pair(h, w) else Pair(w, h)
    }
}
