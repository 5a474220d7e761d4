// Stand-in for the image compression library com.zxy.tiny (not served at a version with this API):
// decodes the file with BitmapFactory, turns it upright by its EXIF orientation and scales it to the
// options' width and height (keeping the aspect ratio when only one is set).
package com.zxy.tiny

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log

class Tiny private constructor() {
    class BitmapCompressOptions {
        var width = 0
        var height = 0
    }

    class BitmapResult(val success: Boolean, val bitmap: Bitmap?)

    class FileSource internal constructor(private val path: String) {
        fun asBitmap() = BitmapCompressor(path)
    }

    class BitmapCompressor internal constructor(private val path: String) {
        private var options = BitmapCompressOptions()

        fun withOptions(options: BitmapCompressOptions): BitmapCompressor = apply { this.options = options }

        fun compressSync(): BitmapResult = try {
            compress()
        } catch (e: Exception) {
            Log.e(TAG, "compressSync $path", e)
            BitmapResult(false, null)
        }

        private fun compress(): BitmapResult {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return BitmapResult(false, null)
            val matrix = Matrix()
            val quarterTurn = orient(matrix)
            // Size of the upright image and the size asked for it.
            val uprightW = if (quarterTurn) bounds.outHeight else bounds.outWidth
            val uprightH = if (quarterTurn) bounds.outWidth else bounds.outHeight
            val targetW = when {
                options.width > 0 -> options.width
                options.height > 0 -> Math.round(options.height.toFloat() * uprightW / uprightH)
                else -> uprightW
            }.coerceAtLeast(1)
            val targetH = when {
                options.height > 0 -> options.height
                options.width > 0 -> Math.round(options.width.toFloat() * uprightH / uprightW)
                else -> uprightH
            }.coerceAtLeast(1)
            // Decode at the largest power-of-two reduction that stays at least the target size.
            var sample = 1
            while (uprightW / (sample * 2) >= targetW && uprightH / (sample * 2) >= targetH) sample *= 2
            val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return BitmapResult(false, null)
            val decodedW = if (quarterTurn) decoded.height else decoded.width
            val decodedH = if (quarterTurn) decoded.width else decoded.height
            matrix.postScale(targetW.toFloat() / decodedW, targetH.toFloat() / decodedH)
            val result = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            if (result !== decoded) decoded.recycle()
            return BitmapResult(true, result)
        }

        /** Puts the EXIF turn or flip into [matrix]; true when it swaps width and height. */
        private fun orient(matrix: Matrix): Boolean {
            val orientation = try {
                ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } catch (e: Exception) {
                ExifInterface.ORIENTATION_NORMAL
            }
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> matrix.apply { postRotate(90f); postScale(-1f, 1f) }
                ExifInterface.ORIENTATION_TRANSVERSE -> matrix.apply { postRotate(270f); postScale(-1f, 1f) }
            }
            return orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE
        }
    }

    fun source(path: String) = FileSource(path)

    companion object {
        private const val TAG = "Tiny"
        private val instance = Tiny()

        fun getInstance(): Tiny = instance
    }
}
