// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.listener.OnPageChangeListener:
// told the shown page (0-based) and the page count when the page in view changes.
package com.github.barteksc.pdfviewer.listener

interface OnPageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}
