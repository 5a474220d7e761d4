// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.listener.OnPageErrorListener:
// told the page and the cause when the document or a page cannot be opened or rendered.
package com.github.barteksc.pdfviewer.listener

interface OnPageErrorListener {
    fun onPageError(page: Int, t: Throwable?)
}
