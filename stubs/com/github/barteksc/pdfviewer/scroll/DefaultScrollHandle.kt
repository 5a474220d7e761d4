// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle: given to
// PDFView.Configurator.scrollHandle, it makes the view show a "page / count" label at its right edge.
package com.github.barteksc.pdfviewer.scroll

import android.content.Context

/**
 * Holds nothing and ignores the context, unlike the library's draggable handle view.
 */
class DefaultScrollHandle(context: Context?)
