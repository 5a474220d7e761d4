/*
 * Shares one PDF with another app through a system chooser, exposing the file as a FileProvider
 * content URI rather than a raw file path.
 */
package ralretia.tech.pdfconverter.util

import android.app.Activity
import android.content.Intent
import android.os.StrictMode

import androidx.core.content.FileProvider

import java.io.File

object ShareUtils {
    fun share(activity: Activity, path: String) {
        // Replaces the process-wide VM policy with one that has no checks enabled.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "application/pdf"
        val file = File(path)
        val contentUri = FileProvider.getUriForFile(
            activity,
            activity.packageName + ".provider",
            file
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // Lets the app picked in the chooser open the URI for this share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(shareIntent, "Share PDF using.."))
    }
}
