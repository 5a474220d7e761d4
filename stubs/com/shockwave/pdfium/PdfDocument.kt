// Stand-in for pdfium-android's com.shockwave.pdfium.PdfDocument (the native PDFium handle cannot run
// on the JVM): holds the PDFBox document opened by PdfiumCore.newDocument and the descriptor it came from.
package com.shockwave.pdfium

import android.os.ParcelFileDescriptor
import org.apache.pdfbox.pdmodel.PDDocument

class PdfDocument internal constructor(
    internal val document: PDDocument,
    internal val parcelFileDescriptor: ParcelFileDescriptor
)
