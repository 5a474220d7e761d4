package ralretia.tech.pdfconverter.pdf

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery
import ralretia.tech.pdfconverter.framework.presentation.common.PdfExportViewModel
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.AllPreviewFragmentArgs

/** Converting from the arrange screen with an unreadable image ends in the report-bug dialog, no file, no crash. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConvertFailureTest {

    @Test
    fun unreadableImageEndsInReportBugDialog() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).clearAllNetworks()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val good = PdfTestImages.make("fine.png", 60, 40, Color.RED, Bitmap.CompressFormat.PNG)
        val bad = File(context.cacheDir, "broken.jpg").apply { writeText("not an image") }.path
        val pick = arrayOf(good, bad).mapIndexed { i, path ->
            ImagePreview(ImageGallery(i + 1L, 0, Uri.fromFile(File(path)), path, File(path).length(), index = i))
        }.toTypedArray()
        val nav = Navigation.findNavController(activity, R.id.fragmentContainerMain)
        nav.navigate(R.id.allPreviewFragment, AllPreviewFragmentArgs(pick).toBundle())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        activity.findViewById<TextView>(R.id.tvConvertToPdf).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val convert = ShadowDialog.getLatestDialog()
        convert.findViewById<EditText>(R.id.tvFileNameConvert).setText("broken doc")
        convert.findViewById<TextView>(R.id.tvConvert).performClick()

        val end = System.currentTimeMillis() + 30_000
        while (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvReportBug) == null &&
            System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvReportBug) != null)
        assertEquals(R.id.allPreviewFragment, nav.currentDestination?.id)
        val savedPath = ViewModelProvider(activity)[PdfExportViewModel::class.java].savedPath
        assertFalse(File(savedPath, "broken doc.pdf").exists())
    }
}
