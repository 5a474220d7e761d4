/*
 * Writes a bitmap as a JPEG with a random UUID file name into the app's external pictures
 * directory, or into internal files when that is unavailable. Returns the saved path, or null if
 * writing fails.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.edit

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

fun Context.addImage(
    bitmap: Bitmap,
    quality: Int
): String? {
    val file =
        this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: this.filesDir
    val fileName = "PDF_Converter_${UUID.randomUUID()}.jpg"
    val imgFile = File(file, fileName)
    return try {
        // use closes the stream even if compress or flush throws, and the catch below then returns
        // null.
        FileOutputStream(imgFile).use { fOut ->
            bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                quality,
                fOut
            )
            fOut.flush()
        }
        imgFile.path
    } catch (e: Exception) {
        Log.e("AppDebug", "addImage: ${e.message}")
        null
    }
}
