// Stand-in for the image cropper's com.theartofdev.edmodo.cropper.CropImageView as EditFragment uses it
// (the served croppers lack setCropWindowRectMinh and their classes are final). It does the work itself:
// loads the image from a uri on a background thread (upright by its EXIF), rotates by multiples of 90,
// flips horizontally, keeps a crop window in the coordinates of the rotated/flipped image (dragged by
// its corners or moved), and crops asynchronously; listener results arrive on the main looper.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.exifinterface.media.ExifInterface
import java.io.FileNotFoundException
import java.io.IOException

/**
 * XML attributes reach only View here. None of the cropper's own attributes (guidelines, aspect
 * ratio, crop shape) are read, unlike the library, which applies them.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun interface OnSetImageUriCompleteListener {
        fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?)
    }

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    fun interface OnSetCropWindowChangeListener {
        fun onCropWindowChanged()
    }

    /**
     * Reading bitmap when there is no cropped image throws IllegalStateException here, where the
     * library's CropResult.getBitmap returns null.
     */
    class CropResult internal constructor(private val cropped: Bitmap?, val error: Exception?) {
        val isSuccessful: Boolean get() = error == null
        /** The cropped image; read it only when [isSuccessful]. */
        val bitmap: Bitmap get() = cropped ?: throw IllegalStateException("No cropped image", error)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val density = resources.displayMetrics.density
    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val shadePaint = Paint().apply { color = Color.argb(136, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var bitmap: Bitmap? = null
    private var loadId = 0
    private var degrees = 0
    private var flipped = false
    /** Crop window in the coordinates of the shown (rotated, flipped) image. */
    private val crop = RectF()
    private var showProgressBar = true
    private var onSetImageUriCompleteListener: OnSetImageUriCompleteListener? = null
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null
    private var onCropWindowChangeListener: OnSetCropWindowChangeListener? = null

    // Touch state: which corner is dragged (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left),
    // MOVE for the whole window, NONE when the touch missed it.
    private var touchMode = NONE
    private var lastX = 0f
    private var lastY = 0f
    private var windowChanged = false

    /**
     * The flag is only stored and nothing here reads it. The library zooms in on the crop window
     * when it is on.
     */
    var isAutoZoomEnabled = true

    var isFlippedHorizontally: Boolean
        get() = flipped
        set(value) {
            if (value != flipped) flipImageHorizontally()
        }

    /** Rotation in degrees (0, 90, 180 or 270) applied after the flip; setting it rotates to that angle. */
    var rotatedDegrees: Int
        get() = degrees
        set(value) = rotateImage(value - degrees)

    /** The crop window in pixels of the shown (rotated, flipped) image; empty before an image loads. */
    val cropWindowRect: Rect
        get() = Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom))

    fun setOnSetImageUriCompleteListener(listener: OnSetImageUriCompleteListener?) {
        onSetImageUriCompleteListener = listener
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        onCropImageCompleteListener = listener
    }

    fun setOnCropWindowChangedListener(listener: OnSetCropWindowChangeListener?) {
        onCropWindowChangeListener = listener
    }

    /**
     * This only decides whether a still circle outline is drawn while no image is loaded, in place
     * of the library's ProgressBar. Nothing is shown while cropping.
     */
    fun setShowProgressBar(show: Boolean) {
        showProgressBar = show
        invalidate()
    }

    /** Loads the image in the background; the new image starts unrotated, unflipped and uncropped. */
    fun setImageUriAsync(uri: Uri) {
        val id = ++loadId
        bitmap = null
        crop.setEmpty()
        invalidate()
        Thread {
            var loaded: Bitmap? = null
            var error: Exception? = null
            try {
                loaded = decode(uri)
            } catch (e: Exception) {
                error = e
            }
            mainHandler.post {
                if (id != loadId) return@post
                if (loaded != null) {
                    bitmap = loaded
                    resetCropRect()
                }
                onSetImageUriCompleteListener?.onSetImageUriComplete(this, uri, error)
            }
        }.start()
    }

    private fun decode(uri: Uri): Bitmap {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use {
            BitmapFactory.decodeStream(it, null, bounds)
        }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Cannot decode $uri")
        val exifDegrees = try {
            resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        } catch (e: IOException) {
            0
        }
        if (exifDegrees == 0) return decoded
        val upright = Matrix().apply { postRotate(exifDegrees.toFloat()) }
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, upright, true)
    }

    private fun shownWidth(): Int = bitmap?.let { if (degrees % 180 == 0) it.width else it.height } ?: 0

    private fun shownHeight(): Int = bitmap?.let { if (degrees % 180 == 0) it.height else it.width } ?: 0

    /** Rotates the image (and the crop window with it) by [degrees], a multiple of 90; clockwise if positive. */
    fun rotateImage(degrees: Int) {
        // A value that is not a multiple of 90 is cut toward zero to whole quarter turns, so 135
        // gives one turn and 45 none. The library's rotateImage turns by the exact angle.
        val quarterTurns = Math.floorMod(degrees / 90, 4)
        repeat(quarterTurns) {
            val h = shownHeight().toFloat()
            crop.set(h - crop.bottom, crop.left, h - crop.top, crop.right)
            this.degrees = (this.degrees + 90) % 360
        }
        invalidate()
    }

    /** Mirrors the shown image (and the crop window with it) left to right. */
    fun flipImageHorizontally() {
        val w = shownWidth().toFloat()
        crop.set(w - crop.right, crop.top, w - crop.left, crop.bottom)
        // Flipping what is shown equals flipping the source first and rotating the other way.
        degrees = Math.floorMod(-degrees, 360)
        flipped = !flipped
        invalidate()
    }

    /** Back to the freshly loaded image: unrotated, unflipped, the crop window over all of it. */
    fun resetCropRect() {
        degrees = 0
        flipped = false
        crop.set(0f, 0f, shownWidth().toFloat(), shownHeight().toFloat())
        invalidate()
    }

    /**
     * Sets the crop window to [rect], in pixels of the shown (rotated, flipped) image as
     * [cropWindowRect] gives it, kept inside the image; null or a rect outside the image resets it.
     */
    fun setCropWindowRectMinh(rect: Rect?) {
        val bounds = RectF(0f, 0f, shownWidth().toFloat(), shownHeight().toFloat())
        if (rect == null || !crop.run { set(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat()); intersect(bounds) }) {
            crop.set(bounds)
        }
        invalidate()
    }

    /** Crops the rotated, flipped image to the crop window in the background; the result goes to the listener. */
    fun getCroppedImageAsync() {
        // Nothing checks for a listener here: without one the crop still runs and its result is
        // dropped. The library's getCroppedImageAsync throws IllegalArgumentException when no
        // listener is set.
        val source = bitmap
        val orientation = orientationMatrix()
        // The window is in pixels of the shown, downsampled image. The library's getCropWindowRect
        // gives it relative to the source bitmap at its original rotation.
        val window = cropWindowRect
        Thread {
            val result = try {
                if (source == null) throw IllegalStateException("No image loaded")
                val shown = Bitmap.createBitmap(source, 0, 0, source.width, source.height, orientation, true)
                window.intersect(0, 0, shown.width, shown.height)
                if (window.isEmpty) throw IllegalStateException("Empty crop window")
                CropResult(Bitmap.createBitmap(shown, window.left, window.top, window.width(), window.height()), null)
            } catch (e: Exception) {
                CropResult(null, e)
            }
            mainHandler.post { onCropImageCompleteListener?.onCropImageComplete(this, result) }
        }.start()
    }

    /** Maps source pixels to shown-image pixels: flip first, then rotate, then move back to the origin. */
    private fun orientationMatrix(): Matrix {
        val source = bitmap ?: return Matrix()
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        return Matrix().apply {
            if (flipped) {
                postScale(-1f, 1f)
                postTranslate(w, 0f)
            }
            postRotate(degrees.toFloat())
            when (degrees) {
                90 -> postTranslate(h, 0f)
                180 -> postTranslate(w, h)
                270 -> postTranslate(0f, w)
            }
        }
    }

    /** Scale of the shown image in the view (fit and centred). */
    private fun viewScale(): Float =
        minOf(width.toFloat() / maxOf(shownWidth(), 1), height.toFloat() / maxOf(shownHeight(), 1))

    private fun offsetX(): Float = (width - shownWidth() * viewScale()) / 2

    private fun offsetY(): Float = (height - shownHeight() * viewScale()) / 2

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap
        if (source == null) {
            if (showProgressBar) {
                canvas.drawCircle(width / 2f, height / 2f, 16 * density, framePaint)
            }
            return
        }
        val scale = viewScale()
        val left = offsetX()
        val top = offsetY()
        val matrix = orientationMatrix().apply {
            postScale(scale, scale)
            postTranslate(left, top)
        }
        canvas.drawBitmap(source, matrix, imagePaint)
        val window = RectF(
            left + crop.left * scale, top + crop.top * scale,
            left + crop.right * scale, top + crop.bottom * scale
        )
        val right = left + shownWidth() * scale
        val bottom = top + shownHeight() * scale
        canvas.drawRect(left, top, right, window.top, shadePaint)
        canvas.drawRect(left, window.bottom, right, bottom, shadePaint)
        canvas.drawRect(left, window.top, window.left, window.bottom, shadePaint)
        canvas.drawRect(window.right, window.top, right, window.bottom, shadePaint)
        canvas.drawRect(window, framePaint)
        val r = 5 * density
        canvas.drawCircle(window.left, window.top, r, handlePaint)
        canvas.drawCircle(window.right, window.top, r, handlePaint)
        canvas.drawCircle(window.right, window.bottom, r, handlePaint)
        canvas.drawCircle(window.left, window.bottom, r, handlePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        val scale = viewScale()
        // Touch position in shown-image pixels.
        val x = (event.x - offsetX()) / scale
        val y = (event.y - offsetY()) / scale
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val reach = TOUCH_RADIUS_DP * density / scale
                val corners = listOf(crop.left to crop.top, crop.right to crop.top, crop.right to crop.bottom, crop.left to crop.bottom)
                val near = corners.indexOfFirst { (cx, cy) -> Math.hypot((x - cx).toDouble(), (y - cy).toDouble()) <= reach }
                touchMode = if (near >= 0) near else if (crop.contains(x, y)) MOVE else NONE
                windowChanged = false
                lastX = x
                lastY = y
                return touchMode != NONE
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchMode == NONE) return false
                dragTo(x, y, MIN_WINDOW_DP * density / scale)
                lastX = x
                lastY = y
                windowChanged = true
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchMode != NONE && windowChanged) onCropWindowChangeListener?.onCropWindowChanged()
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                touchMode = NONE
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun dragTo(x: Float, y: Float, minSide: Float) {
        val w = shownWidth().toFloat()
        val h = shownHeight().toFloat()
        val minW = minOf(minSide, w)
        val minH = minOf(minSide, h)
        val cx = x.coerceIn(0f, w)
        val cy = y.coerceIn(0f, h)
        when (touchMode) {
            MOVE -> {
                val dx = (x - lastX).coerceIn(-crop.left, w - crop.right)
                val dy = (y - lastY).coerceIn(-crop.top, h - crop.bottom)
                crop.offset(dx, dy)
            }
            0 -> { crop.left = minOf(cx, crop.right - minW); crop.top = minOf(cy, crop.bottom - minH) }
            1 -> { crop.right = maxOf(cx, crop.left + minW); crop.top = minOf(cy, crop.bottom - minH) }
            2 -> { crop.right = maxOf(cx, crop.left + minW); crop.bottom = maxOf(cy, crop.top + minH) }
            3 -> { crop.left = minOf(cx, crop.right - minW); crop.bottom = maxOf(cy, crop.top + minH) }
        }
    }

    private companion object {
        const val NONE = -1
        const val MOVE = 4
        const val MAX_SIDE = 2048
        const val TOUCH_RADIUS_DP = 24
        const val MIN_WINDOW_DP = 40
    }
}
