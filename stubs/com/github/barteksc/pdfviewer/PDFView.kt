// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.PDFView: its native renderer cannot run
// on the JVM, so load() opens the file through the PdfiumCore stand-in (PDFBox) with the password on a
// background thread, renders every real page at 72 dpi and, on the main looper, reports onLoad with the
// page count and onPageChange for the default page; the pages are drawn stacked at the view's width and
// scroll vertically. A bad file or password reaches onPageError(0, cause).
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.shockwave.pdfium.PdfiumCore
import java.io.File
import java.io.FileNotFoundException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val pagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14 * resources.displayMetrics.density
        textAlign = Paint.Align.CENTER
    }
    private var pages: List<Bitmap> = emptyList()
    private var loadId = 0
    private var spacingPx = 0
    private var scrollHandle: DefaultScrollHandle? = null
    private var onPageChangeListener: OnPageChangeListener? = null
    private var currentPage = 0
    private var lastTouchY = 0f

    fun fromUri(uri: Uri): Configurator = Configurator(uri)

    inner class Configurator internal constructor(private val uri: Uri) {
        private var defaultPage = 0
        private var onPageChange: OnPageChangeListener? = null
        private var onLoad: OnLoadCompleteListener? = null
        private var onPageError: OnPageErrorListener? = null
        private var annotationRendering = false
        private var scrollHandle: DefaultScrollHandle? = null
        private var spacing = 0
        private var password: String? = null

        fun defaultPage(defaultPage: Int) = apply { this.defaultPage = defaultPage }
        fun onPageChange(listener: OnPageChangeListener?) = apply { onPageChange = listener }
        fun enableAnnotationRendering(annotationRendering: Boolean) =
            apply { this.annotationRendering = annotationRendering }
        fun onLoad(listener: OnLoadCompleteListener?) = apply { onLoad = listener }
        fun scrollHandle(scrollHandle: DefaultScrollHandle?) = apply { this.scrollHandle = scrollHandle }
        /** Gap between pages in dp. */
        fun spacing(spacing: Int) = apply { this.spacing = spacing }
        fun password(password: String?) = apply { this.password = password }
        fun onPageError(listener: OnPageErrorListener?) = apply { onPageError = listener }

        fun load() {
            val id = ++loadId
            showPages(emptyList())
            spacingPx = Math.round(spacing * resources.displayMetrics.density)
            this@PDFView.scrollHandle = scrollHandle
            onPageChangeListener = onPageChange
            Thread {
                val rendered = try {
                    Result.success(renderPages(uri, password, annotationRendering))
                } catch (t: Throwable) {
                    Result.failure<List<Bitmap>>(t)
                }
                // A failed open goes to onPageError with page 0, but the library sends document
                // load failures to an onError listener, and this Configurator has no setter for
                // one.
                mainHandler.post {
                    if (id != loadId) return@post
                    rendered.onSuccess {
                        showPages(it)
                        currentPage = defaultPage.coerceIn(0, maxOf(it.size - 1, 0))
                        scrollTo(0, pageTop(currentPage).coerceAtMost(maxScroll()))
                        onLoad?.loadComplete(it.size)
                        onPageChange?.onPageChanged(currentPage, it.size)
                    }.onFailure { onPageError?.onPageError(0, it) }
                }
            }.start()
        }
    }

    private fun renderPages(uri: Uri, password: String?, annotations: Boolean): List<Bitmap> {
        val fd = if (uri.scheme == null || uri.scheme == "file") {
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        } else {
            context.contentResolver.openFileDescriptor(uri, "r") ?: throw FileNotFoundException(uri.toString())
        }
        val core = PdfiumCore(context)
        val doc = try {
            core.newDocument(fd, password)
        } catch (e: Exception) {
            fd.close()
            throw e
        }
        try {
            return (0 until core.getPageCount(doc)).map { index ->
                core.openPage(doc, index)
                // One pixel per point (72 dpi) keeps each page small; onDraw scales it to the width.
                val w = maxOf(core.getPageWidthPoint(doc, index), 1)
                val h = maxOf(core.getPageHeightPoint(doc, index), 1)
                Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).also {
                    core.renderPageBitmap(doc, it, index, 0, 0, w, h, annotations)
                }
            }
        } finally {
            core.closeDocument(doc)
        }
    }

    private fun showPages(newPages: List<Bitmap>) {
        pages.forEach { it.recycle() }
        pages = newPages
        scrollTo(0, 0)
        invalidate()
    }

    private fun pageHeight(page: Bitmap): Int = Math.round(page.height * width.toFloat() / page.width)

    private fun pageTop(index: Int): Int =
        pages.take(index).sumOf { pageHeight(it) + spacingPx }

    private fun maxScroll(): Int =
        maxOf(pageTop(pages.size) - spacingPx - height, 0)

    private fun pageAt(y: Int): Int {
        var top = 0
        pages.forEachIndexed { index, page ->
            top += pageHeight(page) + spacingPx
            if (y < top) return index
        }
        return maxOf(pages.size - 1, 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scrollTo(0, pageTop(currentPage).coerceAtMost(maxScroll()))
    }

    /**
     * Only a one-finger vertical drag scrolls, with no fling and no pinch or double-tap zoom as
     * the library's view has.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.y
            MotionEvent.ACTION_MOVE -> {
                scrollTo(0, (scrollY + (lastTouchY - event.y).toInt()).coerceIn(0, maxScroll()))
                lastTouchY = event.y
                val page = pageAt(scrollY + height / 2)
                if (page != currentPage) {
                    currentPage = page
                    onPageChangeListener?.onPageChanged(page, pages.size)
                }
            }
            MotionEvent.ACTION_UP -> performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var top = 0
        val dst = Rect()
        for (page in pages) {
            val h = pageHeight(page)
            if (top + h > scrollY && top < scrollY + height) {
                dst.set(0, top, width, top + h)
                canvas.drawBitmap(page, null, dst, pagePaint)
            }
            top += h + spacingPx
        }
        // The label is painted on this view's own canvas at the middle of the visible area and
        // cannot be dragged, unlike the library's handle.
        if (scrollHandle != null && pages.isNotEmpty()) {
            val label = "${currentPage + 1} / ${pages.size}"
            val density = resources.displayMetrics.density
            val cx = width - 32 * density
            val cy = scrollY + height / 2f
            labelPaint.color = Color.DKGRAY
            canvas.drawRect(cx - 28 * density, cy - 14 * density, width.toFloat(), cy + 14 * density, labelPaint)
            labelPaint.color = Color.WHITE
            canvas.drawText(label, cx, cy + labelPaint.textSize / 3, labelPaint)
        }
    }

    override fun onDetachedFromWindow() {
        loadId++
        showPages(emptyList())
        super.onDetachedFromWindow()
    }
}
