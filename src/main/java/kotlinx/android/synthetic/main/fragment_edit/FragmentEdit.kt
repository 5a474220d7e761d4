// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/fragment_edit.xml (the compiler plugin cannot run under kotlin-maven-plugin).
package kotlinx.android.synthetic.main.fragment_edit

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.theartofdev.edmodo.cropper.CropImageView
import ralretia.tech.pdfconverter.R
import java.util.Collections

// As with the plugin, a view is null once the fragment's view is gone (the Java call keeps the
// platform type, so callers may use both `x.` and `x?.`).
private fun <T : View> Fragment.find(id: Int) = Collections.singletonList<T>(view?.findViewById<T>(id))[0]

/**
 * Each of these reads the fragment's current view anew. After the view is recreated it finds the
 * new widget, and before onCreateView or after onDestroyView it yields null.
 */
val Fragment.ivBack get() = find<ImageView>(R.id.ivBack)
val Fragment.tvApply get() = find<TextView>(R.id.tvApply)
val Fragment.tvFlip get() = find<TextView>(R.id.tvFlip)
val Fragment.tvRotateLeft get() = find<TextView>(R.id.tvRotateLeft)
val Fragment.tvRotateRight get() = find<TextView>(R.id.tvRotateRight)
val Fragment.tvResetAll get() = find<TextView>(R.id.tvResetAll)
/**
 * Typed as the cropper library's CropImageView, so callers get its cropping API without a cast.
 */
val Fragment.cropImageView get() = find<CropImageView>(R.id.cropImageView)
